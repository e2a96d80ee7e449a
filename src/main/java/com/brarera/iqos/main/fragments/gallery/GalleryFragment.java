/*
 * Base for the gallery screens: onCreate reads the Media item from the "gallery_source" argument,
 * and each onResume makes the fragment's root view immersive fullscreen when isHideSystemUi() is
 * true. Subclasses may swap config before that check runs.
 */
package com.brarera.iqos.main.fragments.gallery;

import android.os.Bundle;
import android.view.View;

import com.brarera.iqos.main.adapters.media.Media;
import com.brarera.iqos.main.fragments.BaseFragment;

public class GalleryFragment extends BaseFragment {
	/**
	 * Default flags, used unless a subclass replaces this object (VideoFragment does so from its
	 * arguments).
	 */
	protected GalleryConfig config = new GalleryConfig();
	Media galleryItem;

	/**
	 * Applies the flags to the fragment's own root view, not the window decor; before onCreateView
	 * returns a view, getView() is null and nothing happens.
	 */
	protected void hideSystemUi() {
		final View decorView = getView();
		if(decorView != null) {
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Arguments may be absent, in which case no gallery item is set.
		if(args != null) {
			galleryItem = (Media) args.getSerializable("gallery_source");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(config.isHideSystemUi()) {
			hideSystemUi();
		}
	}
}

/*
 * Full-screen image page: it inflates fragment_image, reads the Media from the "gallery_source"
 * argument, loads that item's image URL into the ScaleImageView, and tags the open-screen event
 * with the "Image" sub-category.
 */
package com.brarera.iqos.main.fragments.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.main.analytics.event.OpenScreenEvent;
import com.brarera.iqos.main.adapters.media.Media;
import com.brarera.iqos.views.gallery.ScaleImageView;
import com.brarera.store.PMIAPPM05578.R;

public class ImageFragment extends GalleryFragment {

	private ScaleImageView imageView;
	private Media media;
	private String imageUrl;

	public ImageFragment() {
		screenName = "IMAGE_FULLSCREEN";
	}

	@Override
	protected void configureEvent(final OpenScreenEvent event) {
		super.configureEvent(event);
		event.setSubCategory("Image");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_image, container, false);
		final Bundle arguments = getArguments();
		// Without arguments the inflated layout is returned with no image requested.
		if(arguments != null) {
			media = (Media) arguments.getSerializable("gallery_source");
			imageView = (ScaleImageView) rootView.findViewById(R.id.image_gallery);
			imageUrl = media.getImage().getUrl();
			imageView.setImageFromUrl(imageUrl);
		}
		return rootView;
	}
}

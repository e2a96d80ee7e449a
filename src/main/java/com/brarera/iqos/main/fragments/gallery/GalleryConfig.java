/*
 * Serializable set of gallery playback flags, read by VideoFragment from its "videoConfiguration"
 * argument. It has no setters, so its values come only from these defaults or from
 * deserialization.
 */
package com.brarera.iqos.main.fragments.gallery;

import java.io.Serializable;

public class GalleryConfig implements Serializable {
	private boolean lockOrientation = false;
	private boolean showControls = true;
	private boolean hideSystemUiOnResume = true;
	private boolean useAssetButtons = true;
	private boolean playOnResume = true;

	public boolean isUseAssetButtons() {
		return useAssetButtons;
	}

	public boolean isLockOrientation() {
		return lockOrientation;
	}

	public boolean isHideSystemUiOnResume() {
		return showControls;
	}

	public boolean isHideSystemUi() {
		return hideSystemUiOnResume;
	}

	public boolean isPlayOnResume() {
		return playOnResume;
	}
}

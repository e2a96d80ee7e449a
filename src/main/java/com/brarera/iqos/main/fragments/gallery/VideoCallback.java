/*
 * One-method listener that VideoFragment's tap handlers call, when one is set, just before they
 * start playback.
 */
package com.brarera.iqos.main.fragments.gallery;

public interface VideoCallback {
	void onVideoFinished();
}

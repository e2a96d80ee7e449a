/*
 * Loads an asset bitmap and hands it to the view's setOverlay; the generic constructor requires a
 * view that is both ImageView and OverlayTarget, which makes the cast in onSuccess hold.
 */
package com.obdefen.support.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obdefen.support.configurable.contracts.OverlayTarget;

public class OverlayImageLoader extends ImageViewLoader {

    public <T extends ImageView & OverlayTarget> OverlayImageLoader(T imageView, String asset) {
        super(imageView, asset);
    }

    @Override
    public void onSuccess(Bitmap result) {
        ((OverlayTarget) imageView).setOverlay(result);
    }
}

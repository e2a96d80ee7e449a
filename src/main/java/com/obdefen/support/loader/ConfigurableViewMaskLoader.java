/*
 * Loads an asset bitmap and installs it as the mask of a MaskedImageView on the main thread; a
 * missing asset passes null to setMask.
 */
package com.obdefen.support.loader;

import android.graphics.Bitmap;

import com.obdefen.support.configurable.views.MaskedImageView;

public class ConfigurableViewMaskLoader extends ImageViewLoader {

    public ConfigurableViewMaskLoader(MaskedImageView maskedImageView, String asset) {
        super(maskedImageView, asset);
    }

    @Override
    public void onSuccess(Bitmap result) {
        ((MaskedImageView) imageView).setMask(result);
    }
}

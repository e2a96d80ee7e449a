package com.obdefen.support.misc;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Wraps loaded bitmaps as drawables for a view.
 */
public final class BitmapDrawables {

    private BitmapDrawables() {
    }

    /**
     * The drawable takes the view's resources, so it is scaled for the view's display density.
     */
    public static Drawable toDrawable(Bitmap bitmap, View view) {
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}

/*
 * Chooses the loading indicator from the config. A ShimmerDrawable is used when the indicator type
 * is exactly "gif". Any other value, null included, gets a ProgressDrawable styled from the same
 * config.
 */
package com.brarera.iqos.helpers.links.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brarera.iqos.helpers.config.model.TestConfig;
import com.brarera.iqos.main.drawable.ProgressDrawable;
import com.brarera.iqos.main.drawable.ShimmerDrawable;

public class DrawableFactory {
    public Drawable createDrawable(TestConfig media, Context appContext) {
        if ("gif".equals(media.getIndicatorType())) {
            return new ShimmerDrawable();
        } else {
            ProgressDrawable drawable = new ProgressDrawable(appContext.getResources());
            drawable.setStyle(media);
            return drawable;
        }
    }
}

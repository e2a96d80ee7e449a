/*
 * Sets a loaded image as an ImageView's content instead of its background, optionally fading it in
 * from transparent.
 */
package com.obdefen.support.loader;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.obdefen.support.task.DynamicImageSource;

public class FadeImageLoader extends ViewImageLoader {
    /**
     * Fade length in milliseconds; zero by default, which shows the image at once, so it must be
     * set before the result is delivered.
     */
    private int transitionDuration;

    public FadeImageLoader(ImageView imageView, DynamicImageSource resource) {
        super(imageView, resource);
    }

    public FadeImageLoader(ImageView imageView, String path) {
        super(imageView, path);
    }

    public void setTransitionDuration(int duration) {
        this.transitionDuration = duration;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
    }

    @Override
    protected void applyDrawable(Drawable drawable) {
        final ImageView imageView = (ImageView) super.view;
        if (transitionDuration <= 0) {
            imageView.setImageDrawable(drawable);
        }
        else {
            // The first layer is fully transparent, so startTransition cross-fades from nothing to
            // the image; unlike the parent this sets no background and saves no padding.
            final TransitionDrawable transition = new TransitionDrawable(new Drawable[]{new ColorDrawable(0x00000000), drawable});
            imageView.setImageDrawable(transition);
            transition.startTransition(transitionDuration);
        }
    }

    @Override
    protected boolean shouldPostToMainThread() {
        return true;
    }
}

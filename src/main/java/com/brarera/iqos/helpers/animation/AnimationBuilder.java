/*
 * Collects animation settings through chained setters and turns them into one Animation in start,
 * which runs it on every non-null view passed in. Settings stay in fields, so a builder can be
 * started again with the same or changed values. translateFrom and translateTo fill one shared
 * TranslateParams holder that start converts to a TranslateAnimation. start either loads an XML
 * resource or combines the configured pieces into an AnimationSet, then applies interpolator,
 * duration, fill-after, listener and start offset to the result.
 */
package com.brarera.iqos.helpers.animation;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationBuilder {

    private TranslateParams translateParams;
    private ScaleAnimation scaleAnimation;
    private AlphaAnimation alphaAnimation;
    private Animation customAnimation;

    private Interpolator interpolator;
    /**
     * Milliseconds; the public constructor sets 400. start applies it to the whole result, so it
     * also replaces any duration in a loaded resource.
     */
    private int duration;
    private Runnable endAction, startAction;

    private int startOffset;

    /**
     * When nonzero, start loads this resource instead of building a set from the scale, translate,
     * alpha and custom pieces.
     */
    private int animationResId;

    /**
     * When false, start skips animating and runs the start action and then the end action at once,
     * on the calling thread.
     */
    private boolean enabled = true;

    private boolean fillAfter = true;

    public AnimationBuilder() {
        this(400);
    }

    private AnimationBuilder(int duration) {
        this.duration = duration;
    }

    public AnimationBuilder alpha(float from, float to) {
        alphaAnimation = new AlphaAnimation(from, to);
        return this;
    }

    /**
     * Only the start point is set; the end keeps its earlier values, or 0 with type 0
     * (Animation.ABSOLUTE) if translateTo was not called. For example, translateFrom(0, 1,
     * Animation.RELATIVE_TO_SELF) alone slides the view up from one own height below to its
     * laid-out position.
     */
    public AnimationBuilder translateFrom(float xFrom, float yFrom, int type) {
        if (translateParams == null)
            translateParams = new TranslateParams();
        translateParams.fromXType = type;
        translateParams.fromXValue = xFrom;
        translateParams.fromYType = type;
        translateParams.fromYValue = yFrom;
        return this;
    }

    public AnimationBuilder setStartOffset(int delay) {
        startOffset = delay;
        return this;
    }

    public AnimationBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimationBuilder setEndAction(Runnable endAction) {
        this.endAction = endAction;
        return this;
    }

    public AnimationBuilder start(View... views) {
        // For a null or empty view list nothing happens and neither action runs.
        if (views == null || views.length == 0) return this;

        if (enabled) {
            Animation animationSet;
            if (animationResId != 0) {
                // The first view only supplies the Context for inflating the resource.
                animationSet = AnimationUtils.loadAnimation(views[0].getContext(), animationResId);
            } else {
                // Passing true makes the set's interpolator apply to every child; pieces are added
                // in the order scale, translate, alpha, custom.
                animationSet = new AnimationSet(true);
                if (scaleAnimation != null) {
                    ((AnimationSet)animationSet).addAnimation(scaleAnimation);
                }
                if (translateParams != null) {
                    ((AnimationSet)animationSet).addAnimation(translateParams.toTranslateAnimation());
                }
                if (alphaAnimation != null) {
                    ((AnimationSet)animationSet).addAnimation(alphaAnimation);
                }
                if (customAnimation != null) {
                    ((AnimationSet)animationSet).addAnimation(customAnimation);
                }
            }

            // The default is stored back into the field, so later start calls reuse it.
            if (interpolator == null) {
                interpolator = new AccelerateDecelerateInterpolator();
            }
            animationSet.setInterpolator(interpolator);
            animationSet.setDuration(duration);
            animationSet.setFillAfter(fillAfter);
            animationSet.setAnimationListener(new Animation.AnimationListener() {

                // One Animation object is started on every view, so callbacks may arrive once per
                // view. These flags are fresh for each start call, since a new listener is made
                // each time, and they keep each action to a single run.
                private boolean startNotified, endNotified;
                @Override
                public void onAnimationStart(Animation arg0) {
                    if (startAction != null && !startNotified) {
                        startNotified = true;
                        startAction.run();
                    }
                }

                public void onAnimationRepeat(Animation arg0) {

                }

                public void onAnimationEnd(Animation arg0) {
                    if (endAction != null && !endNotified) {
                        endNotified = true;
                        endAction.run();
                    }
                }
            });
            animationSet.setStartOffset(startOffset);
            for (View view : views) {
                if (view != null) {
                    view.startAnimation(animationSet);
                }
            }
        } else {
            if (startAction != null) startAction.run();
            if (endAction != null) endAction.run();
        }
        return this;
    }

    private class TranslateParams {
        int fromXType, fromYType;
        float fromXValue, fromYValue;
        int toXType, toYType;
        float toXValue, toYValue;

        TranslateAnimation toTranslateAnimation() {
            return new TranslateAnimation(fromXType,
                    fromXValue, toXType, toXValue,
                    fromYType, fromYValue, toYType, toYValue);
        }
    }

    public AnimationBuilder translateTo(float xTo, float yTo, int type) {
        if (translateParams == null)
            translateParams = new TranslateParams();
        translateParams.toXType = type;
        translateParams.toXValue = xTo;
        translateParams.toYType = type;
        translateParams.toYValue = yTo;
        return this;
    }

    public AnimationBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder setStartAction(Runnable startAction) {
        this.startAction = startAction;
        return this;
    }
}

/*
 * Factories for easing interpolators. createBezier builds the hand-written BezierInterpolator,
 * while the named curves use the support library's PathInterpolatorCompat, which takes the two
 * control points of a cubic Bezier from (0,0) to (1,1). Each call returns a new instance.
 */
package com.brarera.iqos.helpers.animation;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

public class Easings {


    public static BezierInterpolator createBezier(double x1, double y1, double x2, double y2) {
        return new BezierInterpolator(x1, y1, x2, y2);
    }

    public static Interpolator easeOutCirc() {
        return PathInterpolatorCompat.create(0.075f, 0.820f, 0.165f, 1.000f);
    }
    public static Interpolator easeInOutCubic() {
        return PathInterpolatorCompat.create(0.645f, 0.045f, 0.355f, 1.000f);
    }

    public static Interpolator easeOutQuart() {
        return PathInterpolatorCompat.create(0.165f, 0.840f, 0.440f, 1.000f);
    }

    public static Interpolator easeOutQuint() {
        return PathInterpolatorCompat.create(0.230f, 1.000f, 0.320f, 1.000f);
    }
}

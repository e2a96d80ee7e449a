/*
 * Maps animation progress x in [0, 1] to an eased value along a cubic Bezier curve from (0,0) to
 * (1,1) shaped by two control points. getInterpolation first finds the curve parameter t whose x
 * equals the input by Newton iteration in solveCurveX, then returns the curve's y at that t.
 */
package com.brarera.iqos.helpers.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {

    protected PointF controlPoint1, controlPoint2;

    protected PointF cubicCoefficients = new PointF();
    protected PointF quadCoefficients = new PointF();
    protected PointF linearCoefficients = new PointF();


    public BezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float)startX, (float)startY, (float)endX, (float)endY);
    }

    public BezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    /**
     * Only the x coordinates are range-checked, which keeps x(t) monotonic so each input has one
     * t; y may leave [0, 1] to give overshoot.
     */
    public BezierInterpolator(PointF startPoint, PointF endPoint) {
        if (startPoint.x < 0.0f || startPoint.x > 1.0f)
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        if (endPoint.x < 0.0f || endPoint.x > 1.0f)
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");

        controlPoint1 = startPoint;
        controlPoint2 = endPoint;
    }

    /**
     * Uses the x coefficients last written by sampleCurveX, so it must be called after it;
     * solveCurveX keeps that order.
     */
    private float sampleCurveDerivativeX(float t)
    {
        return  linearCoefficients.x + (2.0f * quadCoefficients.x +
                3.0f * cubicCoefficients.x * t) * t;
    }

    /**
     * Recomputes the polynomial coefficients from the control points on every call. For example,
     * x1 = 0.25 and x2 = 0.75 give linear 0.75, quad 0.75 and cubic -0.5.
     */
    private float sampleCurveX(float t) {
        linearCoefficients.x = controlPoint1.x * 3.0f;
        quadCoefficients.x = (controlPoint2.x - controlPoint1.x) * 3.0f - linearCoefficients.x;
        cubicCoefficients.x = 1.0f - linearCoefficients.x - quadCoefficients.x;
        return ((cubicCoefficients.x * t + quadCoefficients.x) * t + linearCoefficients.x) * t;
    }

    protected float sampleCurveY(float t) {
        linearCoefficients.y = controlPoint1.y * 3.0f;
        quadCoefficients.y = (controlPoint2.y - controlPoint1.y) * 3.0f - linearCoefficients.y;
        cubicCoefficients.y = 1.0f - linearCoefficients.y - quadCoefficients.y;
        return ((cubicCoefficients.y * t + quadCoefficients.y) * t + linearCoefficients.y) * t;
    }

    protected float solveCurveX(float x){
        // The starting guess is t = x; at most 13 Newton steps run, stopping once |x(t) - x| is
        // under 0.001.
        float t = x, currentX;

        for (int i = 1; i < 14; i++) {
            currentX = sampleCurveX(t) - x;
            if (Math.abs(currentX) < 1e-3) {
                break;
            }
            t -= currentX / sampleCurveDerivativeX(t);
        }

        return t;
    }

    public float getInterpolation(float x){
        return sampleCurveY(solveCurveX(x));
    }
}

/*
 * Image view that supports pinch zoom between 1x and 5x of its fitted size and one-finger panning,
 * keeping the image matrix within the view bounds. onMeasure fits the drawable centered in the
 * view and records the fitted content size. The touch handler passes every event to a
 * ScaleGestureDetector whose listener scales the shared matrix, while move events translate it.
 * After each change fixTranslation pulls the translation back, so zoomed content covers the view
 * edges and content smaller than the view stays inside it. A touch that moves less than 3 pixels
 * from its down point triggers performClick.
 */
package com.brarera.iqos.views.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ScaleImageView extends AppCompatImageView {
    /**
     * Touch modes: ZOOM is set when a pinch begins and blocks drag moves until the next
     * ACTION_DOWN sets DRAG again.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private ScaleGestureDetector scaleDetector;
    /**
     * Relative to the fitted scale set in onMeasure, so 1 means the whole image fits the view.
     */
    private float currentScale;
    private float minScale;
    private float maxScale;
    private int viewWidth;
    private int viewHeight;
    /**
     * Fitted image size in pixels at scale 1; multiplied by currentScale to get the size on
     * screen.
     */
    private float contentWidth;
    private float contentHeight;
    private int touchMode = NONE;
    private PointF startPoint = new PointF();
    private PointF downPoint= new PointF();
    private Matrix matrix;
    private float[] matrixValues;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setClickable(true);
        minScale = 1f;
        maxScale = 5f;
        currentScale = 1f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener((v, event) -> handleTouch(v, event));
    }

    /**
     * Returns the shift that brings offset back into the allowed range. Example: view 100 and
     * content 150 allow [-50, 0], so offset -70 returns 20 and offset 10 returns -10; content 60
     * allows [0, 40].
     */
    private float getBoundaryOffset(float offset, float dimension, float content) {
        float boundLower, boundUpper;
        if (content <= dimension) {
            boundLower = 0;
            boundUpper = dimension - content;
        } else {
            boundLower = dimension - content;
            boundUpper = 0;
        }
        if (offset < boundLower) {
            return -offset + boundLower;
        }
        if (offset > boundUpper) {
            return -offset + boundUpper;
        }
        return 0;
    }

    /**
     * Depends on contentWidth times currentScale matching the scale actually held in the matrix.
     */
    private void fixTranslation() {
        matrix.getValues(matrixValues);
        float translateX = matrixValues[Matrix.MTRANS_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];
        float fixTransX = getBoundaryOffset(translateX,
            viewWidth, contentWidth * currentScale);
        float fixTransY = getBoundaryOffset(translateY,
            viewHeight, contentHeight * currentScale);
        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    private boolean handleTouch(View view, MotionEvent event) {
        // The detector sees every event first so pinches are tracked even while the mode is DRAG.
        scaleDetector.onTouchEvent(event);
        final PointF touchPoint = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_DOWN:
                // startPoint follows each move so deltas are incremental, while downPoint stays
                // fixed for tap detection.
                startPoint.set(touchPoint);
                downPoint.set(startPoint);
                touchMode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    float deltaX = touchPoint.x - startPoint.x;
                    float deltaY = touchPoint.y - startPoint.y;
                    // Panning is suppressed on any axis where the scaled content fits the view.
                    float fixDeltaX = getDragDelta(deltaX,
                        viewWidth, contentWidth * currentScale);
                    float fixDeltaY = getDragDelta(deltaY,
                        viewHeight, contentHeight * currentScale);
                    matrix.postTranslate(fixDeltaX, fixDeltaY);
                    fixTranslation();
                    startPoint.set(touchPoint.x, touchPoint.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchMode = NONE;
                int xDiff = (int) (Math.abs(touchPoint.x - downPoint.x));
                int yDiff = (int) (Math.abs(touchPoint.y - downPoint.y));
                // Example: down at (10,10) and up at (12,11) give differences 2 and 1, so this
                // counts as a click.
                if (xDiff < 3 && yDiff < 3) {
                    performClick();
                }
                break;
        }
        // The matrix is reapplied after every event, and returning true consumes all touches.
        setImageMatrix(matrix);
        invalidate();
        return true;
    }

    private float getDragDelta(float delta, float dimension, float content) {
        if (content <= dimension) {
            return 0f;
        } else {
            return delta;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Every measure resets the matrix to the fitted scale and currentScale to 1, so any zoom
        // is lost when the view is remeasured.
        currentScale = 1f;
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // Example: view 1000x800 with image 500x500 gives scales 2 and 1.6; fitting at 1.6 gives
        // 800x800, a redundant X space of (1000-800)/2 = 100, Y space 0, and content 800x800.
        float scaleWidth = viewWidth / imageWidth;
        float scaleHeight = viewHeight / imageHeight;
        float minScale = Math.min(scaleWidth, scaleHeight);
        matrix.setScale(minScale, minScale);
        float redundantYSpace = viewHeight - (minScale * imageHeight);
        float redundantXSpace = viewWidth - (minScale * imageWidth);
        redundantYSpace /= 2;
        redundantXSpace /= 2;
        matrix.postTranslate(redundantXSpace, redundantYSpace);
        contentWidth = viewWidth - 2 * redundantXSpace;
        contentHeight = viewHeight - 2 * redundantYSpace;
        fixTranslation();
        setImageMatrix(matrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamping example: currentScale 4.5 and factor 1.5 give 6.75, which is capped to 5,
            // and the factor becomes 5/4.5 ≈ 1.11 so the matrix scale stays in step with
            // currentScale.
            float scaleFactor = detector.getScaleFactor();
            float origScale = currentScale;
            currentScale *= scaleFactor;
            if (currentScale > maxScale) {
                currentScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                scaleFactor = minScale / origScale;
            }
            // While either axis still fits in the view, zoom is centered on the view; once both
            // overflow, it follows the pinch focus.
            if (contentWidth * currentScale <= viewWidth || contentHeight * currentScale <= viewHeight)
                matrix.postScale(scaleFactor, scaleFactor,
                    viewWidth / 2, viewHeight / 2);
            else
                matrix.postScale(scaleFactor, scaleFactor,
                    detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            return true;
        }
    }

    public void setImageFromUrl(String url){
        // Glide loads the URL into this view and caches the transformed resource on disk.
        Glide.with(getContext()).load(url).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        ).into(this);

    }
}

/*
 * A vertical LinearLayout that flows children into centered horizontal rows. Each single-argument
 * addView estimates the child's width, adds it to a running row total and opens a new row when the
 * total would pass maxLineWidth. maxLineWidth starts as the display width and is later replaced by
 * onSizeChanged or setWidth, but rows already built are not reflowed.
 */
package com.brarera.iqos.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DynamicCloudLayout extends LinearLayout {
    private int maxLineWidth;
    private int currentLineWidth;
    private int itemMargin;
    private float density;
    LinearLayout lastLineLayout;

    public DynamicCloudLayout(Context context) {
        super(context);
        init();
    }

    public DynamicCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicCloudLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DynamicCloudLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Estimates width before layout: text views from their text, groups as their padding plus the
     * sum of their children, and any other view by getWidth, which is 0 until it has been laid
     * out.
     */
    private int measureWidth(View child) {
        if (child instanceof TextView)
            return measureTextWidth((TextView) child);
        else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            int width = group.getPaddingLeft() + group.getPaddingRight();

            for (int i = 0; i < group.getChildCount(); i++)
                width += measureWidth(group.getChildAt(i));

            return width;
        } else {
            return child.getWidth();
        }
    }

    private int measureTextWidth(TextView tv) {
        Paint paint = tv.getPaint();
        String text = tv.getText().toString();
        // With density 2 the margin is 6 px: text 100 px wide with 10 px padding on each side
        // gives 120, plus 12 for both margins, 132.
        int width = (int) (paint.measureText(text) + tv.getPaddingLeft() + tv.getPaddingRight());
        return width + itemMargin * 2;
    }

    private void init() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm != null ? wm.getDefaultDisplay() : null;
        Point size = new Point();
        if (display != null) {
            display.getSize(size);
            // If no display is available maxLineWidth stays 0, so every child overflows and gets
            // its own row until a real width arrives.
            maxLineWidth = size.x;
        }

        density = getContext().getResources().getDisplayMetrics().density;
        itemMargin = (int) (3 * density);
    }

    private LinearLayout getLastLineLayout() {
        if (lastLineLayout == null)
            return getNewLineLayout();
        else
            return lastLineLayout;
    }

    private LinearLayout getNewLineLayout() {
        LinearLayout lineLayout = new LinearLayout(getContext());
        lineLayout.setOrientation(HORIZONTAL);
        lineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The row is attached through the superclass so it is not itself measured and wrapped as a
        // child; its layout params exist only after this call, which is why they are read
        // afterwards.
        super.addView(lineLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineLayout.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        lineLayout.setLayoutParams(params);
        lastLineLayout = lineLayout;
        return lastLineLayout;
    }

    @Override
    public void addView(View child) {
        int width = measureWidth(child);
        currentLineWidth += width;

        LinearLayout currentLineLayout;
        // With maxLineWidth 1080, a row at 1000 and a 132 px child, the total of 1132 overflows,
        // so the child starts a new row and the total restarts at 132; a child wider than the
        // whole line ends up alone on its row.
        if (currentLineWidth > maxLineWidth) {
            currentLineLayout = getNewLineLayout();
            currentLineWidth = width;
        } else {
            currentLineLayout = getLastLineLayout();
        }

        currentLineLayout.addView(child);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        // The child's layout params are read only after it joins the row, which gives it default
        // params if it had none; this 3 dp margin is the one counted in measureTextWidth.
        params.setMargins(itemMargin , itemMargin, itemMargin, itemMargin);
        child.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxLineWidth = w;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setWidth(int width) {
        maxLineWidth = width;
    }
}

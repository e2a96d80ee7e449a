/*
 * Replaces the height the parent offers with a very large AT_MOST limit so the list measures every
 * row. It then writes that height into its layout params, so the parent gives the list its full
 * height.
 */
package com.brarera.iqos.main.activities.main.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that measures all its rows, for lists inside a scrolling screen.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the shift by two keeps the size
        // within the bits left for it.
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Storing the measured height keeps later layout passes at the full list height.
            params.height = getMeasuredHeight();
        }
    }
}

/*
 * A WebView that stops its parent from intercepting touches while it scrolls, and hands the
 * gesture back once a vertical scroll reaches an edge.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that keeps touch events from its parent while it can still scroll vertically.
 */
public class NestedWebView extends WebView {
    public NestedWebView(Context context) {
        super(context);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY is true when the vertical scroll reached the top or bottom, so the parent may
        // then take over the gesture.
        requestDisallowInterceptTouchEvent(!clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch claims the gesture first, and onOverScrolled releases it at an edge.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

}

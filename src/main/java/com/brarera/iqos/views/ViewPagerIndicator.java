/*
 * Draws a row of dots, one per adapter page, across the view's width, and marks the selected page
 * with a second shape of dynamicSize centered on its dot in the active color. A ViewPager reports
 * selections through onPageSelected, which records the previous and current positions and runs a
 * 200 ms animator that takes alpha from 255 to 0. onDraw fades the previous mark out with alpha
 * and the new one in with 255 minus alpha. The adapter passed to setAdapter sets the dot count,
 * and its data set observer triggers a redraw. When looping is set, the last page is drawn as a
 * plus sign made of two crossed rectangles.
 */
package com.brarera.iqos.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brarera.iqos.helpers.animation.Easings;
import com.brarera.store.PMIAPPM05578.R;

public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {


    /**
     * Fade progress shared between the animator and onDraw; 255 shows the previous mark fully and
     * hides the new one, and 0 does the reverse.
     */
    private int alpha = 255;
    private boolean looping;

    private Paint inactivePaint;
    private Paint activePaint;

    private int staticSize;
    private int dynamicSize;
    private int maxDistance;

    /**
     * Both positions start at 0, so before any selection the first dot is drawn fully opaque
     * through the equal-positions branch in onDraw.
     */
    private int currentPosition;
    private int previousPosition;

    private PagerAdapter adapter;
    private DataSetObserver observer;

    private RectF rect;

    public ViewPagerIndicator(Context context) {
        super(context);
        initPaints(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        invalidate();
    }

    /**
     * Only registers listeners; the dot count comes from setAdapter, and onPageSelected does
     * nothing until an adapter is set.
     */
    public void setViewPager(ViewPager viewPager, boolean isLooped) {
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(this);
        looping = isLooped;
    }

    private void updateAlpha(ValueAnimator animator) {
        alpha = (int) animator.getAnimatedValue();
        invalidate();
    }

    private void initPaints(Context context) {
        staticSize = context.getResources().getDimensionPixelSize(R.dimen.indicator_static_size);
        dynamicSize = context.getResources().getDimensionPixelSize(R.dimen.indicator_dynamic_size);
        maxDistance = context.getResources().getDimensionPixelSize(R.dimen.indicator_static_max_distance);
        inactivePaint = new Paint();
        inactivePaint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.indicator_inactive, null));
        inactivePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        activePaint = new Paint();
        activePaint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.indicator_active, null));
        activePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
    }

    private void animatePageChange(int position) {
        // The old position is saved before it is overwritten so onDraw can fade it out while the
        // new one fades in.
        previousPosition = this.currentPosition;
        this.currentPosition = position;
        ValueAnimator anim = ValueAnimator.ofInt(255, 0);
        anim.setInterpolator(Easings.easeInOutCubic());
        anim.setDuration(200);
        anim.addUpdateListener(this::updateAlpha);
        anim.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        if (adapter != null) {
            animatePageChange(position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // y0 holds the width available for the whole row of dots.
        int y0 = getWidth();
        // y1 is the top edge that centers each static dot vertically; y2 and y3 are the insets for
        // the crossed rectangles, 40% of each size, so staticSize 10 gives y2 = 4.
        int y1 = (getHeight() - staticSize) / 2;
        int y2 = (int) (staticSize / 2.5);
        int y3 = (int) (dynamicSize / 2.5);
        // A single page or an empty adapter draws nothing, which also keeps s - 1 from being zero
        // in the gap division.
        if (adapter != null && adapter.getCount() > 1) {
            int s = adapter.getCount();
            // Example: width 100 and 5 dots of 10 px give gap (100-50)/4 = 12; with maxDistance 8
            // the distance is 8 and startX = (100-50-32)/2 = 9, centering the row. If the dots do
            // not fit, the gap is negative, the distance becomes 0 and startX becomes 0.
            int gap = (y0 - staticSize * s) / (s - 1);
            int distance = gap < 0 ? 0 : Math.min(gap, maxDistance);
            int startX = Math.max(0, y0 - staticSize * s - distance * (s - 1)) / 2;
            for (int x = 0; x < s; x++) {
                //the last indicator of a looping pager is drawn as two crossed rectangles
                if (x == s - 1 && looping) {
                    canvas.drawRect(startX, y1 + y2, startX + staticSize, y1 + staticSize - y2, inactivePaint);
                    canvas.drawRect(startX + y2, y1, startX + staticSize - y2, y1 + staticSize, inactivePaint);
                } else {
                    rect.set(startX, y1, startX + staticSize, y1 + staticSize);
                    canvas.drawOval(rect, inactivePaint);
                }
                // Only the two positions involved in the latest change get the overlay; every
                // other dot shows only its inactive shape.
                if (x == currentPosition || x == previousPosition) {
                    int y = y1 + (staticSize - dynamicSize) / 2;
                    int xoffset = startX + (staticSize - dynamicSize) / 2;
                    //fade the current position in and the previous one out
                    if (x == currentPosition) {
                        // With no change yet the current mark is opaque; otherwise its opacity is
                        // the inverse of the fading alpha.
                        activePaint.setAlpha(currentPosition == previousPosition ? 255 : 255 - alpha);
                    } else {
                        activePaint.setAlpha(alpha);
                    }
                    //the last indicator of a looping pager is drawn as two crossed rectangles
                    if (x == s - 1 && looping) {
                        canvas.drawRect(xoffset, y + y3, xoffset + dynamicSize, y + dynamicSize - y3, activePaint);
                        canvas.drawRect(xoffset + y3, y, xoffset + dynamicSize - y3, y + dynamicSize, activePaint);
                    } else {
                        rect.set(xoffset, y, xoffset + dynamicSize, y + dynamicSize);
                        canvas.drawOval(rect, activePaint);
                    }
                }
                // Moves to the next slot: one dot width plus the clamped spacing.
                startX += staticSize + distance;
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, false);
    }

    public void setAdapter(PagerAdapter adapter) {
        // The observer is removed from the old adapter before the swap so that adapter no longer
        // invalidates this view; passing null leaves the indicator blank.
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterDataSetObserver(observer);
            observer = null;
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    invalidate();
                }
            };
            this.adapter.registerDataSetObserver(observer);
        }
    }
}

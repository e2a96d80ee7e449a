/*
 * A BottomSheetBehavior that passes on only negative nested pre-scroll deltas of magnitude 25 or
 * more: a dy of -30 reaches the base behavior unchanged, while -10 or 40 is passed as 0.
 */
package com.brarera.iqos.main.fragments.device.list;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class DeviceListBottomSheetBehavior extends BottomSheetBehavior {
    public DeviceListBottomSheetBehavior() {
        super();
    }

    /**
     * Lets CoordinatorLayout create the behavior when it is named in a layout attribute.
     */
    public DeviceListBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final View child, final View target, final int dx, final int dy,
                           final int[] consumed, final int type) {
        // Vertical deltas above -25 are passed on as zero
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy > -25 ? 0 : dy, consumed, type);
    }
}

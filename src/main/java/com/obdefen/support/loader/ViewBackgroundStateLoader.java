/*
 * Applies a loaded state drawable as a view's background on the main thread.
 */
package com.obdefen.support.loader;

import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.util.Map;

public class ViewBackgroundStateLoader extends ViewStateLoader {


    public ViewBackgroundStateLoader(View buttonView, Map<ViewState, String> states) {
        super(buttonView, states);
    }

    @Override
    public void onSuccess(StateListDrawable drawable) {
        // Padding is read before the background is set and written back after, since installing a
        // background can replace the view's padding with the drawable's.
        final int[] padding = new int[]{
                super.view.getPaddingLeft(),
                super.view.getPaddingTop(),
                super.view.getPaddingRight(),
                super.view.getPaddingBottom() };
        super.view.setBackgroundDrawable(drawable);
        super.view.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    @Override
    protected boolean shouldPostToMainThread() {
        return true;
    }
}

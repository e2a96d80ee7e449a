/*
 * Same background state loading as ViewBackgroundStateLoader, except the active image is not
 * registered for the checked state.
 */
package com.obdefen.support.loader;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.util.Map;

public class PressedStateLoader extends ViewBackgroundStateLoader {

    public PressedStateLoader(View view, Map<ViewState, String> states) {
        super(view, states);
    }

    @Override
    protected void addSelectedStates(StateListDrawable drawable, Drawable state) {
        drawable.addState(new int[]{android.R.attr.state_pressed}, state);
        drawable.addState(new int[]{android.R.attr.state_activated}, state);
        drawable.addState(new int[]{android.R.attr.state_selected}, state);
        drawable.addState(new int[]{android.R.attr.state_focused}, state);
    }
}

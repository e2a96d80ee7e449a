/*
 * Loads a state drawable and puts it in a TextView's left compound drawable slot, keeping the
 * other three.
 */
package com.obdefen.support.loader;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import java.util.Map;

public class TextViewStateLoader extends ViewStateLoader {

    public TextViewStateLoader(TextView view, Map<ViewState, String> states) {
        super(view, states);
    }

    @Override
    public void onSuccess(StateListDrawable drawable) {
        final Drawable[] compoundDrawables = ((TextView) super.view).getCompoundDrawables();
        // The intrinsic-bounds setter sizes the drawable itself, so unlike TextDrawableEndLoader
        // no setBounds call is needed.
        compoundDrawables[0] = drawable;
        ((TextView) super.view).setCompoundDrawablesWithIntrinsicBounds(
                compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    @Override
    protected boolean shouldPostToMainThread() {
        return true;
    }
}

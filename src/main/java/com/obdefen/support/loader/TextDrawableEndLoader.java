/*
 * Loads a state drawable and places it as the right-hand compound drawable of a TextView, sized to
 * a 10 by 9 dp box multiplied by TextStyle's scale factor.
 */
package com.obdefen.support.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.brarera.iqos.helpers.config.model.TextStyle;

import java.util.Map;

public class TextDrawableEndLoader extends ViewStateLoader {

    public TextDrawableEndLoader(TextView view, Map<ViewState, String> states) {
        super(view, states);
    }

    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    @Override
    public void onSuccess(StateListDrawable drawable) {
        final Drawable[] compoundDrawables = ((TextView) super.view).getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right slot; the
        // other three are kept.
        compoundDrawables[2] = drawable;

        double scaleFactor = TextStyle.getScaleFactor();
        int width = (int)(((double)dpToPx(super.view.getContext().getResources(), 10)) * scaleFactor);
        int height = (int)(((double)dpToPx(super.view.getContext().getResources(), 9)) * scaleFactor);

        // setCompoundDrawables uses bounds as given, so they must be set first; at density 2 and
        // factor 1.5, 10 dp is 20 px times 1.5 = 30 and 9 dp gives 27.
        drawable.setBounds(0, 0, width, height);

        ((TextView) super.view).setCompoundDrawables(
                compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    @Override
    protected boolean shouldPostToMainThread() {
        return true;
    }
}

/*
 * Subclass of TextInputLayout with one constructor and a drawableStateChanged override that only
 * calls the parent.
 */
package com.brarera.iqos.views;

import android.content.Context;
import android.support.design.widget.TextInputLayout;

public class TintableWidget extends TextInputLayout {
    public TintableWidget(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }
}

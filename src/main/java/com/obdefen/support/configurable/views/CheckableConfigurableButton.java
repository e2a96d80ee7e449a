/*
 * A ConfigurableButton that also holds a checked flag and shows it in its drawable state, so
 * state_checked selectors change its look. setChecked and toggle update the flag and call
 * refreshDrawableState, which makes Android call onCreateDrawableState again, where the checked
 * state is appended.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

public class CheckableConfigurableButton extends ConfigurableButton implements Checkable {
    private boolean checked = false;

    public CheckableConfigurableButton(Context context) {
        super(context);
    }

    public CheckableConfigurableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableConfigurableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Checked state.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (isChecked()) {
            // The superclass is asked for one extra slot so there is room for the single state
            // merged in below.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKED_STATE);
            return drawableState;
        }
        return super.onCreateDrawableState(extraSpace);
    }


    @Override
    public void setChecked(boolean checked) {
        // A no-op change returns early, so no drawable refresh is triggered.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;

        // Re-queries the drawable state, which runs onCreateDrawableState and adds or drops
        // state_checked.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}

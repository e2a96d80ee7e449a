/*
 * Builds a state drawable for an EditText background that adds an INVALID entry, shown while the
 * field lacks the custom Valid state.
 */
package com.obdefen.support.loader;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.EditText;

import com.brarera.store.PMIAPPM05578.R;

import java.util.Map;

public class EditTextStateLoader extends ViewBackgroundStateLoader {

    public EditTextStateLoader(EditText view, Map<ViewState, String> states) {
        super(view, states);
    }

    private void addInvalidState(StateListDrawable drawable, Drawable state) {
        // The negated attribute matches any state set that does not contain Valid.
        drawable.addState(new int[]{-R.attr.Valid}, state);
    }

    @Override
    public StateListDrawable doInBackground() {
        return buildStateDrawable();
    }

    @Override
    public StateListDrawable buildStateDrawable() {
        final String activeAsset = states.get(ViewState.ACTIVE);
        final String normalAsset = states.get(ViewState.NORMAL);
        final String disabledAsset = states.get(ViewState.DISABLED);
        final String invalidAsset = states.get(ViewState.INVALID);

        // StateListDrawable uses the first entry that matches, so order decides priority: a
        // focused enabled field without Valid shows the invalid image, not the active one, and the
        // empty-set normal entry must come last.
        StateListDrawable drawable = new StateListDrawable();
        if (disabledAsset != null) {
            addDisabledState(drawable, loadDrawable(disabledAsset));
        }
        if (invalidAsset != null) {
            addInvalidState(drawable, loadDrawable(invalidAsset));
        }
        if (activeAsset != null) {
            addSelectedStates(drawable, loadDrawable(activeAsset));
        }
        if (normalAsset != null) {
            addNormalState(drawable, loadDrawable(normalAsset));
        }
        return drawable;
    }
}

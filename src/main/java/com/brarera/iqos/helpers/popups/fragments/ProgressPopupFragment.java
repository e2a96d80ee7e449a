/*
 * Base for progress popups. Its dialog is never cancelable and comes from ConfigManager's progress
 * builder, and a cancel never notifies the listener.
 */
package com.brarera.iqos.helpers.popups.fragments;

import android.app.Dialog;
import android.os.Bundle;

import com.brarera.iqos.helpers.config.ConfigManager;

public abstract class ProgressPopupFragment extends BasePopupFragment {
    private boolean cancelable = false;
    private boolean reversed = false;

    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null) {
            this.reversed = reversed;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // cancelable is false and never changed here, so back presses and outside taps do not
        // close a progress popup.
        setCancelable(cancelable);
        boolean isDeterminate = false;
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to indeterminate when the arguments or the flag are absent.
            isDeterminate = args.getBoolean("IS_DETERMINATE_PROGRESS", false);
        }
        return ConfigManager.getInstance().createProgressDialog(getActivity(), isDeterminate);
    }

    @Override
    protected boolean isCancelNotifying() {
        return false;
    }
}

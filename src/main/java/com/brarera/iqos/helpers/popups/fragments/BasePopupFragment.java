/*
 * Base dialog fragment for config-driven popups. Subclasses set key and choose their dialog, while
 * this class supplies config params (section POPUPS, controlId = key), showing, dismissal and
 * cancel handling. Showing goes through showPopupWithTag, which waits for the activity's resume
 * when it is paused or its state is already saved. A cancel reaches the NegativeClickListener only
 * when the subclass allows it, and then the optional OnClickListener. The start, stop and trace
 * members feed the New Relic agent.
 */
package com.brarera.iqos.helpers.popups.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.gestures.GestureObserver;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.main.activities.BaseActivity;

import java.util.HashMap;

@Instrumented
public abstract class BasePopupFragment extends DialogFragment implements ConfigurableElement, TraceFieldInterface {
    private static final String TAG = "a";
    /**
     * Set by subclasses in onCreate from the KEY argument. It is used as controlId, so it must be
     * set before the dialog is built.
     */
    protected String key;
    protected NegativeClickListener listener;
    protected DialogInterface.OnClickListener onClickListener;
    private boolean reversed = false;

    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null) {
            this.reversed = reversed;
        }
    }

    @Override
    public void setSection(String section) {
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        HashMap<String, String> result = new HashMap<>();
        result.put("section", "POPUPS");
        result.put("controlId", getKey());
        // For example, key SERVICE_ERROR_POPUP gives {section=POPUPS,
        // controlId=SERVICE_ERROR_POPUP}.
        return result;
    }

    private void showPopupOnResume(Activity activity, String tag) {
        // Re-enters showPopupWithTag, so the paused check runs again when the deferred action
        // fires.
        showPopupWithTag(activity, tag);
    }

    private void showPopupAfterStateLoss(Activity activity, String tag) {
        showPopupWithTag(activity, tag);
    }

    public void show(Activity activity) {
        showPopup(activity);
    }

    public void showPopup(Activity activity) {
        showPopupWithTag(activity, null);
    }

    public void showPopupWithTag(Activity activity, String tag) {
        // Only BaseActivity hosts are handled; for any other activity nothing is shown.
        if (activity instanceof BaseActivity) {
            try {
                // show throws IllegalStateException once the host saved its state. That case also
                // waits for resume instead of propagating.
                if (!((BaseActivity) activity).isPaused()) {
                    show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
                } else {
                    ((BaseActivity) activity).runOnResume(() -> showPopupOnResume(activity, tag));
                }
            } catch (IllegalStateException ex) {
                ((BaseActivity) activity).runOnResume(() -> showPopupAfterStateLoss(activity, tag));
            }
        }
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setListener(NegativeClickListener listener) {
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    protected NegativeClickListener getListener() {
        return listener;
    }

    /**
     * Returning true makes onCancel call the listener's negativeClick.
     */
    protected abstract boolean isCancelNotifying();

    public void dismissPopup() {
        if (getFragmentManager() != null) {
            // Allowing state loss lets dismissal work even after the host saved its state. Without
            // a FragmentManager, nothing is done.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public String getSection() {
        return "POPUPS";
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (isCancelNotifying() && getListener() != null) {
            getListener().negativeClick();
        }
        if (onClickListener != null) {
            // Called with which 0, after any negative-click notification.
            onClickListener.onClick(dialog, 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the default dialog from the config params; subclasses override this to pass extra
        // data.
        return ConfigManager.getInstance().createDialog(getActivity(), getListener(), getConfigParams());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Notifies New Relic gesture tracking, matched by the stop call below.
        GestureObserver.getInstance().onActivityOrFragmentStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GestureObserver.getInstance().onActivityOrFragmentStopped(this);
    }

    public Trace trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            // Stores the trace for the New Relic agent.
            this.trace = trace;
        } catch (Exception e) {}
    }
}

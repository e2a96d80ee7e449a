/*
 * Base for web-service callbacks tied to a screen: on a failure or an unhandled error response it
 * dismisses the optional progress popup, then, unless showErrors is off, shows either the
 * offline-scenarios popup for a ConnectException or an error popup with a message. BaseCallback
 * runs first in each override, so errorMessage and the handled flag are already set when these
 * methods read them.
 */
package com.brarera.iqos.helpers.webservices.callbacks;

import android.support.v4.app.FragmentActivity;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.ErrorPopupFragment;
import com.brarera.iqos.helpers.popups.fragments.ProgressPopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;

import java.net.ConnectException;

public abstract class ActivityErrorCallback extends BaseCallback {
    protected final ProgressPopupFragment progressDialog;
    protected final NegativeClickListener dialogListener;
    protected final FragmentActivity fragmentManager;
    /**
     * Subclasses can clear this to keep the progress dismissal but suppress every popup this class
     * would show.
     */
    protected boolean showErrors = true;

    public ActivityErrorCallback(final ProgressPopupFragment progressDialog, final NegativeClickListener dialogListener,
                                 final FragmentActivity fragmentManager) {
        this.progressDialog = progressDialog;
        this.dialogListener = dialogListener;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Shows the general server-error text only when an activity was given, so a callback built
     * without one stays silent on non-connection failures.
     */
    protected void createConfig() {
        if (fragmentManager != null) {
            showErrorPopup(ConfigManager.getInstance().getText("MESSAGE_GENERAL_SERVER_ERROR"));
        }
    }

    @Override
    public void onFailure(final Exception e) {
        super.onFailure(e);
        dismissProgress();
        if (showErrors) {
            if (e instanceof ConnectException) {
                PopupManager.showOfflineScenariosWithListener(fragmentManager, dialogListener);
            } else {
                createConfig();
            }
        }
    }

    protected void showErrorPopup(final String message) {
        ErrorPopupFragment popup;
        if (dialogListener != null) {
            popup = ErrorPopupFragment.createWithMessage("SERVICE_ERROR_POPUP", message);
            popup.setListener(dialogListener);
        } else {
            popup = ErrorPopupFragment.createWithMessage("SERVICE_ERROR_POPUP", message);
        }
        popup.showPopup(fragmentManager);
    }

    @Override
    public void onErrorResponse(final String content, final int code) {
        super.onErrorResponse(content, code);
        // A response claimed by handleError skips everything below, including dismissing the
        // progress popup, so an override that returns true has to close it itself.
        if (!wasHandled()) {
            dismissProgress();
            if (showErrors) {
                showErrorPopup(errorMessage);
            }
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissPopup();
        }
    }
}

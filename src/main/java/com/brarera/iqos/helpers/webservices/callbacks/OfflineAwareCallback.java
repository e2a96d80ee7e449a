/*
 * Screen-bound callback that keeps a reference to its current offline popup and server-error popup
 * and dismisses the old one before showing a replacement, so repeated failures replace popups
 * instead of stacking them. A ConnectException shows the offline-scenarios popup; any other
 * failure, and any error response not claimed by handleError, shows an error popup. The progress
 * popup, when given, is dismissed first in each path, and unlike ActivityErrorCallback there is no
 * switch to suppress popups.
 */
package com.brarera.iqos.helpers.webservices.callbacks;

import android.support.v4.app.FragmentActivity;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.BasePopupFragment;
import com.brarera.iqos.helpers.popups.fragments.ErrorPopupFragment;
import com.brarera.iqos.helpers.popups.fragments.ProgressPopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;

import java.net.ConnectException;

public class OfflineAwareCallback extends BaseCallback {
    protected final ProgressPopupFragment progressDialog;
    protected final NegativeClickListener listener;
    protected final FragmentActivity fragmentManager;
    /**
     * Both popup fields start as the instances passed in and are replaced whenever this class
     * shows a new one.
     */
    protected BasePopupFragment offlineDialog;
    protected BasePopupFragment serverErrorDialog;

    public OfflineAwareCallback(final ProgressPopupFragment progressDialog, final NegativeClickListener listener,
                                final FragmentActivity fragmentManager, final BasePopupFragment serverDialog, final BasePopupFragment offlineDialog) {
        this.progressDialog = progressDialog;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        this.serverErrorDialog = serverDialog;
        this.offlineDialog = offlineDialog;
    }

    /**
     * Only runs with an activity; without one, non-connection failures show nothing.
     */
    protected void createConfig() {
        if (fragmentManager != null) {
            dismissDialog(serverErrorDialog);
            showPopup(ConfigManager.getInstance().getText("MESSAGE_GENERAL_SERVER_ERROR"));
        }
    }

    protected void dismissDialog(final BasePopupFragment dialogFragment) {
        if (dialogFragment != null) {
            dialogFragment.dismissPopup();
        }
    }

    @Override
    public void onFailure(final Exception e) {
        super.onFailure(e);
        dismissProgress();
        if (e instanceof ConnectException) {
            dismissDialog(offlineDialog);
            // The returned popup is kept so the next connection failure can dismiss it.
            offlineDialog = PopupManager.showPopup(fragmentManager, "OFFLINE_USER_SCENARIOS_M1", null, listener);
        } else {
            createConfig();
        }
    }

    /**
     * Overwrites serverErrorDialog, so callers dismiss the previous popup before calling this.
     */
    protected void showPopup(final String message) {
        serverErrorDialog =
                ErrorPopupFragment.createWithMessage("SERVICE_ERROR_POPUP", message);
        if (listener != null) {
            serverErrorDialog.setListener(listener);
        }
        serverErrorDialog.showPopup(fragmentManager);
    }

    @Override
    public void onErrorResponse(final String content, final int code) {
        super.onErrorResponse(content, code);
        if (!wasHandled()) {
            dismissProgress();
            dismissDialog(serverErrorDialog);
            showPopup(errorMessage);
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissPopup();
        }
    }
}

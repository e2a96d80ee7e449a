/*
 * Common handling for web-service callbacks: it records a user-facing errorMessage from failures
 * and error responses, reports unexpected exceptions to Crashlytics, and offers hooks that
 * subclasses override. onErrorResponse turns a status and body into a message, lets handleError
 * claim a parsed error before anything else happens, and broadcasts ACTION_NOT_AUTHORISED for an
 * unclaimed 401. Subclasses call the super method first and then read errorMessage and wasHandled
 * to decide what to show.
 */
package com.brarera.iqos.helpers.webservices.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.obdefen.support.misc.TemplateFiller;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.error.ErrorResponse;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.popups.fragments.ErrorPopupFragment;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.errors.AnalyticsEvent;
import com.brarera.iqos.main.analytics.errors.BackendError;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public abstract class BaseCallback implements WebserviceCallback {
    private static final String TAG = "d";
    protected String errorMessage;
    /**
     * Set only when handleError returned true; read back through wasHandled.
     */
    private boolean handled;

    private static void showPopupOnUi(final ErrorPopupFragment errorPopup, final Activity activity) {
        errorPopup.showPopup(activity);
    }

    /**
     * Shows the most recent errorMessage; the popup is built here and shown through runOnUiThread,
     * so this can be called off the UI thread, and a null activity shows nothing.
     */
    protected void showErrorPopupFrom(final Activity activity) {
        if (activity != null) {
            final ErrorPopupFragment errorPopup =
                    ErrorPopupFragment.createWithMessage("SERVICE_ERROR_POPUP", errorMessage);
            activity.runOnUiThread(() -> showPopupOnUi(errorPopup, activity));
        }
    }

    @Override
    public void onFailure(final Exception e) {
        e.printStackTrace();
        // The exception message becomes the text subclasses later show; it may be null.
        errorMessage = e.getMessage();
        // Network-level failures are expected and not reported
        if (!(e instanceof ConnectException) && !(e instanceof SocketTimeoutException) &&
                !(e instanceof SSLException) && !(e instanceof UnknownHostException)) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onSuccess(final String content, final int code) {

    }

    /**
     * Hook for subclasses: return true to take over a parsed error response, which leaves
     * errorMessage unchanged and skips the 401 broadcast.
     */
    public boolean handleError(ErrorResponse errorResponse) {
        return false;
    }

    @Override
    public void onErrorResponse(final String content, final int code) {
        String message;
        final ErrorResponse errorResponse;
        handled = false;
        // A 503 skips parsing entirely: the message is fixed and a maintenance event goes to
        // analytics.
        if (code == 503) {
            message = "503: backend_down";
            AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(BackendError.SERVER_MAINTENANCE));
        } else {
            try {
                errorResponse = ErrorResponse.parse(content, code);
                message = errorResponse.describe();
                // Every response resets this flag, including a 503 or an unparsable body.
                handled = false;
                if (handleError(errorResponse)) {
                    handled = true;
                    return;
                }
            } catch (final Exception ex) {
                // Any parse or describe failure falls back to a template filled with the status
                // code under key "0"; for a 500 with a non-error body the map is {"0": "500"}.
                final HashMap<String, String> objects = new HashMap<>();
                objects.put("0", String.valueOf(code));
                message = TemplateFiller.fillTemplate(ConfigManager.getInstance().getText("MESSAGE_UNKNOWN_SERVER_ERROR"), objects);
            }
        }
        errorMessage = message;

        // Reached only after errorMessage is set, so handleUnauthorized can read it. A 401 that
        // the callback does not handle itself tells the app that the session is not authorised.
        if (code == HttpsURLConnection.HTTP_UNAUTHORIZED && !handleUnauthorized() && IQOSApplication.getInstance() != null) {
            LocalBroadcastManager.getInstance(IQOSApplication.getInstance()).sendBroadcast(new Intent("ACTION_NOT_AUTHORISED"));
        }
    }

    /**
     * Return true to keep the ACTION_NOT_AUTHORISED broadcast from being sent for a 401.
     */
    protected boolean handleUnauthorized() {
        return false;
    }

    /**
     * Package-private so the callback subclasses in this package read it right after calling
     * super.onErrorResponse.
     */
    boolean wasHandled() {
        return handled;
    }
}

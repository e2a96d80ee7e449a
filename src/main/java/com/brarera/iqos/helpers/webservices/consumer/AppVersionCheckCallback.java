/*
 * Handles the latest-version response: it compares the server's Version and CriticalVersion
 * against the version label built into this class and, when either is newer, shows a
 * non-cancellable update popup whose buttons open the download URL. Outcomes that show no popup,
 * namely failures, error responses, bad JSON, a missing URL and no update, call
 * initOnlineConfigFlow when the activity is a SplashScreenActivity, so startup continues. A
 * critical update wins over a plain one, and the popup lives in a static field shared by all
 * instances.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.app.Activity;
import android.util.Log;

import com.obdefen.support.webservices.WebserviceException;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.popups.fragments.MessagePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.main.activities.SplashScreenActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionCheckCallback extends BaseCallback {

    private static final String TAG = "g";
    /**
     * Both flags are filled by handleVersionResponse and stay false if the response lacks either
     * field or is not JSON.
     */
    private boolean critical = false;
    private boolean updateAvailable = false;
    private Activity activity;
    /**
     * Static, so a popup still attached from an earlier callback blocks a second one.
     */
    private static MessagePopupFragment updateDialog;

    public AppVersionCheckCallback(final Activity activity) {
        this.activity = activity;
    }

    // Packs major.minor.patch into a single comparable number
    private int parseVersion(final List<String> parts) throws WebserviceException {
        // Needs at least three parts and ignores any extra ones; packing keeps order only while
        // minor and patch stay below 1000, for example 2.5.10 gives 2*1000000 + 5*1000 + 10 =
        // 2005010.
        if (parts.size() < 3) {
            throw new WebserviceException("Incorrect version format, version too short");
        }
        int value = 0;
        try {
            value += Integer.parseInt(parts.get(0)) * 1000000;
            value += Integer.parseInt(parts.get(1)) * 1000;
            value += Integer.parseInt(parts.get(2));
        } catch (NumberFormatException ex) {
            throw new WebserviceException("Incorrect version format can't parse numbers");
        }
        return value;
    }

    private void handleVersionResponse(final String content) {
        try {
            final JSONObject response = new JSONObject(content);
            final String version = response.getString("Version");
            final String criticalVersion = response.getString("CriticalVersion");
            // The server value must differ from the built-in label and parse as strictly newer; an
            // equal or older server version leaves the flag false.
            updateAvailable = version != null && !"IQOS Connect 3.9.1 STORE".equals(version) &&
                    isOlderVersion("IQOS Connect 3.9.1 STORE", version);
            critical = criticalVersion != null && !"IQOS Connect 3.9.1 STORE".equals(criticalVersion) &&
                    isOlderVersion("IQOS Connect 3.9.1 STORE", criticalVersion);
        } catch (JSONException ex) {
            Log.e(TAG, "" + ex.getMessage(), ex);
        }
    }

    private void openDownload(final String downloadUrl, final MessagePopupFragment dialog) {
        ConfigManager.openUrl(downloadUrl, activity);
        dialog.dismissPopup();
    }

    private void showUpdateDialog(final String content, final boolean criticalUpdate) {
        try {
            final JSONObject response = new JSONObject(content);
            final String downloadUrl = response.getString("DownloadUrl");
            // A popup is created only with an activity, a non-empty URL and no popup already
            // attached; otherwise startup goes on as if no update existed.
            if (activity != null && downloadUrl != null && !downloadUrl.isEmpty() &&
                    (updateDialog == null || !updateDialog.isAdded())) {
                updateDialog = MessagePopupFragment.createCriticalUpdate(true, criticalUpdate, null);
                final NegativeClickListener negativeListener;
                // For a critical update the listener handles only the negative click, which opens
                // the download; for a normal update the positive click opens the download and the
                // negative one dismisses the popup and resumes startup.
                if (criticalUpdate) {
                    negativeListener = () -> downloadUpdate(downloadUrl);
                } else {
                    negativeListener = new PositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            openDownload(downloadUrl, updateDialog);
                        }

                        @Override
                        public void negativeClick() {
                            updateDialog.dismissPopup();
                            if (activity instanceof SplashScreenActivity) {
                                ((SplashScreenActivity) activity).initOnlineConfigFlow();
                            }
                        }
                    };
                }
                updateDialog.setListener(negativeListener);
                // Non-cancellable, so back press or an outside touch cannot close it without a
                // choice.
                updateDialog.setCancelable(false);
                activity.runOnUiThread(() -> showCriticalDialog());
            } else if (activity instanceof SplashScreenActivity) {
                ((SplashScreenActivity) activity).initOnlineConfigFlow();
            }
        } catch (JSONException ex) {
            Log.e(TAG, "" + ex.getMessage(), ex);
            if (activity instanceof SplashScreenActivity) {
                ((SplashScreenActivity) activity).initOnlineConfigFlow();
            }
        }
    }

    private boolean isOlderVersion(final String storedVersion, final String serverVersion) {
        // The literal text "null" counts as no version, and a too-short version, a parse error or
        // any other exception inside returns false, so a bad server value leaves its flag unset.
        if (!"null".equalsIgnoreCase(serverVersion) && serverVersion != null) {
            try {
                // Removes the two fixed words and surrounding spaces so only the dotted number is
                // split, for example " 2.5.10 " ends as 2.5.10.
                final String sVClear = storedVersion.replaceAll("IQOS Connect", "").replaceAll("STORE", "").trim();
                final String sCleared = serverVersion.replaceAll("IQOS Connect", "").replaceAll("STORE", "").trim();
                final List<String> clientVersionParts = Arrays.asList(sVClear.split("\\."));
                final List<String> serverVersionParts = Arrays.asList(sCleared.split("\\."));
                final int sV = parseVersion(clientVersionParts);
                final int sC = parseVersion(serverVersionParts);
                if (sV < sC) {
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }


    private void downloadUpdate(final String dowloadUrl) {
        openDownload(dowloadUrl, updateDialog);
    }

    private void showCriticalDialog() {
        updateDialog.showPopupWithTag(activity, "FORCE_CRITICAL_UPDATE_POPUP");
    }

    @Override
    public void onFailure(final Exception e) {
        super.onFailure(e);
        if (activity instanceof SplashScreenActivity) {
            ((SplashScreenActivity) activity).initOnlineConfigFlow();
        }
    }

    @Override
    public void onSuccess(final String content, final int code) {
        super.onSuccess(content, code);
        handleVersionResponse(content);
        final boolean force;
        // A critical update forces the popup even when updateAvailable is false.
        if (critical) {
            force = true;
        } else {
            if (!updateAvailable) {
                if (activity instanceof SplashScreenActivity) {
                    ((SplashScreenActivity) activity).initOnlineConfigFlow();
                }
                return;
            }
            force = false;
        }
        showUpdateDialog(content, force);
    }

    @Override
    public void onErrorResponse(final String content, final int code) {
        super.onErrorResponse(content, code);
        if (activity instanceof SplashScreenActivity) {
            ((SplashScreenActivity) activity).initOnlineConfigFlow();
        }
    }
}

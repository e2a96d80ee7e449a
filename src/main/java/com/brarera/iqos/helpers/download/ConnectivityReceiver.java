/*
 * Tracks network connectivity from broadcasts and shows a connection-lost popup only when a loss
 * lasts. Each broadcast cancels any pending check. A connected state applies at once, while a loss
 * schedules resetState three seconds later, which marks the app offline, re-enables the popup and
 * shows it on the current activity. All state is static, so every instance and caller share it.
 * The popup's listener turns further popups off until the next confirmed loss.
 */
package com.brarera.iqos.helpers.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.popups.fragments.MessagePopupFragment;
import com.brarera.iqos.helpers.webservices.http.HttpRequestService;
import com.brarera.iqos.main.activities.SplashScreenActivity;
import com.brarera.iqos.main.activities.main.GlobalActivity;

import java.lang.ref.WeakReference;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "f";
    private static boolean connected;
    private static boolean popupAllowed;
    /**
     * Weak, so a popup that is gone can be collected. It is used only to dismiss the previous
     * popup when a new one is shown.
     */
    private static WeakReference<MessagePopupFragment> popupRef = new WeakReference<>(null);
    private static Handler handler;

    public ConnectivityReceiver() {
        // Creating an instance marks the app connected until a broadcast says otherwise.
        connected = true;
    }

    public static void showConnectionLostPopup(FragmentActivity activity) {
        // No popup in test mode, while suppressed, on the splash or global screens, or when
        // ConfigManager reports this popup key missing.
        if (BuildFlags.isTestMode() || !popupAllowed || activity instanceof SplashScreenActivity ||
            activity instanceof GlobalActivity ||
                ConfigManager.getInstance().isPopupMissing("INTERNET_CONNECTION_LOST_POPUP")) {
            return;
        }
        MessagePopupFragment popup = MessagePopupFragment.createWithKey("INTERNET_CONNECTION_LOST_POPUP", true);
        popup.setListener(ConnectivityReceiver::suppressPopup);
        // The new popup is shown before the old one is dismissed, leaving one tracked at a time.
        // show throws IllegalStateException once the activity has saved its state, and that case
        // is skipped without a popup.
        try {
            popup.show(activity.getSupportFragmentManager(), null);
            MessagePopupFragment prev = popupRef.get();
            if (prev != null) {
                prev.dismissPopup();
            }
            popupRef = new WeakReference<>(popup);
        } catch (IllegalStateException ignored) {
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    private Handler getHandler() {
        // new Handler() binds to the looper of the calling thread, the one onReceive runs on.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private static void suppressPopup() {
        popupAllowed = false;
    }

    private static void resetState() {
        handler = null;
        connected = false;
        popupAllowed = true;
        // A confirmed loss is shown on the screen in front, when there is one.
        FragmentActivity activity = ActivityContextHelper.getActivity();
        if (activity != null) {
            showConnectionLostPopup(activity);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // From Android M the broadcast's no-connectivity extra decides. Older versions ask
        // HttpRequestService.
        boolean isConnected = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                !Boolean.TRUE.equals(intent.getExtras().get(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) :
                HttpRequestService.getInstance().isNetworkAvailable(context);
        // Cancels a pending loss check, then drops the handler so the next getHandler makes a
        // fresh one. Example: loss at 0 s and reconnect at 1 s; the second broadcast removes the
        // check, so connected stays true and no popup shows.
        getHandler().removeCallbacksAndMessages(null);
        handler = null;
        if (isConnected) {
            connected = true;
            // Back online, popups stay off until a later loss lasting three seconds turns them on
            // again.
            popupAllowed = false;
        } else {
            // report the loss only if it lasts for a while
            getHandler().postDelayed(ConnectivityReceiver::resetState, 3000);
        }
    }
}

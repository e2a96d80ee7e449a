/*
 * On any broadcast it receives, logs the user out when the build is not in test mode, an auth
 * token is stored and the application is not in the foreground; otherwise it does nothing.
 */
package com.brarera.iqos.helpers.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.logout.LogoutManager;
import com.brarera.iqos.main.application.IQOSApplication;

public class ReconnectReceiver extends BroadcastReceiver {
    private static final String tag = "b";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!BuildFlags.isTestMode() && SettingsStore.getInstance().hasAuthToken() && !IQOSApplication.isForeground()) {
            LogoutManager.performLogout(context);
        }
    }
}

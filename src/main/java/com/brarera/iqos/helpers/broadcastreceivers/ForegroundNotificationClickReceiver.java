/*
 * Responds to a tap on the foreground notification. Nothing opens while terms still need
 * accepting, or while sign-in is mandatory and no auth token is stored. Otherwise it opens the
 * support detail screen in GlobalActivity when the config enables it, and this app's system
 * notification settings when it does not.
 */
package com.brarera.iqos.helpers.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.activities.main.GlobalActivity;

import java.util.Map;

public class ForegroundNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final boolean isSignInMandatory = ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SIGN_IN_MANDATORY");
        if (SettingsStore.getInstance().needsTermsAcceptance()
                || (isSignInMandatory && !SettingsStore.getInstance().hasAuthToken())) {
            return;
        }

        final boolean isFsSupportNotification = ConfigManager.getInstance().isNestedTrue("FOREGROUND_NOTIFICATION", "FOREGROUND_NOTIFICATION_SUPPORT_PRESENCE");
        if (isFsSupportNotification) {
            final Map supportSection = ObjectUtils.castTo(ConfigManager.getInstance().getNestedValue("FOREGROUND_NOTIFICATION", "FOREGROUND_NOTIFICATION_SUPPORT"), Map.class);
            // When the support section is null, the tap opens no screen.
            if (supportSection != null) {
                final Intent supportIntent = new Intent(context, GlobalActivity.class);
                // A new-task flag is needed because the activity is started from a receiver's
                // Context, not from an Activity.
                supportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final Bundle bundle = new Bundle();
                bundle.putString("section", "SUPPORT_CATEGORY_DETAIL");
                bundle.putString("SUB_CATEGORY_KEY", "foreground_notification");
                // The support section travels as a JSON string under ARGS_CONFIG_MAP, next to the
                // section and sub-category keys that select the screen.
                bundle.putString("ARGS_CONFIG_MAP", JsonUtils.toJson(supportSection));
                supportIntent.putExtras(bundle);
                context.startActivity(supportIntent);
            }
        } else {
            final Intent appIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
        }
    }
}

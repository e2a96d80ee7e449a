/*
 * Cancels notifications that have been shown for too long and drops them from the saved set. Each
 * saved entry is JSON that is decoded into a notification record. Its age in whole days is
 * compared with the HOME popup section's DAYS_TO_LOAD value, or with five when that value is
 * absent, and old entries are cancelled by tag and id. Preferences are rewritten only when at
 * least one entry was removed.
 */
package com.brarera.iqos.helpers.cleaners;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.main.services.RrpFirebaseMessagingService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@Instrumented
public class NotificationCleanerService extends IntentService {

    public NotificationCleanerService() {
        super("NotificationCleanerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            Set<String> notifications = AppPreferences.getInstance().getShowedNotifications();
            // Stays null until the first removal, so an unchanged set is never written back;
            // removing from a copy also leaves the set being iterated unmodified.
            Set<String> result = null;

            if (notifications != null) {
                for (String data : notifications) {
                    RrpFirebaseMessagingService.NotificationRecord record = GsonInstrumentation.fromJson(new Gson(), data,
                            RrpFirebaseMessagingService.NotificationRecord.class);
                    Map<String, Object> section = ConfigManager.getInstance().getPopupSection("HOME");

                    long daysToLoad = 5L;
                    if (section != null) {
                        // The config value is read as a Double and truncated, so 7.5 gives 7 days.
                        Double val = ObjectUtils.castTo(section.get("DAYS_TO_LOAD"), Double.class);
                        if (val != null) {
                            daysToLoad = val.longValue();
                        }
                    }

                    // The conversion truncates: a notification 4.9 days old counts as 4 days and,
                    // with the default of 5, is kept.
                    long days = TimeUnit.DAYS.convert(System.currentTimeMillis() - record.getNotificationDate().getTime(), TimeUnit.MILLISECONDS);
                    if (days >= daysToLoad) {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null)
                            notificationManager.cancel(record.getTag(), record.getId());

                        if (result == null) {
                            result = new HashSet<>(notifications);
                        }

                        result.remove(data);
                    }
                }
            }

            if (result != null) {
                AppPreferences.getInstance().setShowedNotifications(result);
            }
        }
    }
}

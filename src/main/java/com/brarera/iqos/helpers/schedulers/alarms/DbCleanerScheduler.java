/*
 * Schedules DbCleanerService to run about once a day through AlarmManager. schedule cancels any
 * alarm for the same PendingIntent before setting an inexact repeating RTC alarm, so calling it
 * again replaces the schedule instead of adding a second one.
 */
package com.brarera.iqos.helpers.schedulers.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brarera.iqos.helpers.cleaners.DbCleanerService;

import java.util.Calendar;

public class DbCleanerScheduler {
    private static final String TAG = "b";
    private Context context;

    public DbCleanerScheduler(Context context) {
        this.context = context;
    }

    private PendingIntent buildPendingIntent(){
        Intent intent = new Intent(context, DbCleanerService.class);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    public void schedule() {
        AlarmManager alarmManager = ( AlarmManager ) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildPendingIntent();
        if (alarmManager != null) {
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception ign) {
            }
        }

        Calendar calendar = Calendar.getInstance();
        // Only the hour changes, and the minutes and seconds keep their current values. Calling at
        // 14:37:20 sets 02:37:20 today.
        calendar.set(Calendar.HOUR_OF_DAY, 2);

        if (alarmManager != null) {
            alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY
                    , pendingIntent);
        }
    }
}

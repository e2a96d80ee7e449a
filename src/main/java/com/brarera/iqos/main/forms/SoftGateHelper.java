/*
 * Decides whether the soft gate is due, using a launch timestamp and a first-login flag kept in
 * default SharedPreferences and an interval read from ConfigManager. recordLaunchTime must have
 * run before isSoftGateDue can return true.
 */
package com.brarera.iqos.main.forms;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarera.iqos.helpers.config.ConfigManager;

public class SoftGateHelper {

    public static void recordLaunchTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong("SOFT_GATE_LAUNCH_TIME",System.currentTimeMillis()).apply();
    }

    public static boolean isSoftGateDue(Context context) {
        Object o = ConfigManager.getInstance().getProperty("SOFT_GATE_TIME_INTERVAL");
        Long interval = 0L;
        // A String that is not a number makes parseLong throw NumberFormatException. A non-String
        // property leaves the interval at 0, which disables the gate.
        if (o instanceof String) {
            String interval_str = (String) o;
            // configured in minutes
            interval = Long.parseLong(interval_str)*60*1000;
        }

        // With no recorded launch, the default Long.MAX_VALUE makes the elapsed time negative, so
        // the gate is never due. For example, "5" gives 300000 ms, so the gate is due five minutes
        // after launch until first login is done.
        return !isFirstLoginDone(context) && interval != 0L && (System.currentTimeMillis()-getLaunchTime(context)) >= interval;
    }

    private static long getLaunchTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("SOFT_GATE_LAUNCH_TIME",Long.MAX_VALUE);
    }

    private static boolean isFirstLoginDone(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("IS_FIRST_LOGIN_DONE",false);
    }
}

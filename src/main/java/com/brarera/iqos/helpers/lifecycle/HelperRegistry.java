/*
 * Sends each lifecycle step to a fixed set of singleton helpers, calling the same method on each
 * getInstance() in turn. init attaches the application context and start resumes. release pauses,
 * detaches that context and destroys, in that order. setActivity only forwards to the static
 * activity reference shared through ActivityContextHelper, so it replaces the activity seen by
 * every helper at once.
 */
package com.brarera.iqos.helpers.lifecycle;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.download.UpdateManager;
import com.brarera.iqos.helpers.locale.LocaleManager;
import com.brarera.iqos.helpers.media.MediaCache;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;

public class HelperRegistry {
    /**
     * Attaches the application context to every helper, so they work before any activity.
     */
    public static void init(Context application) {
        attachContext(application);
    }

    public static void start() {
        onResume();
    }

    /**
     * Helpers are paused while their context is still attached, and destroyed only after it has
     * been detached. Pass the same application context given to init.
     */
    public static void release(Context application) {
        onPause();
        detachContext(application);
        onDestroy();
    }

    public static void onResume() {
        UpdateManager.getInstance().onResume();
        MediaCache.getInstance().onResume();
        AppPreferences.getInstance().onResume();
        SettingsStore.getInstance().onResume();
        LocaleManager.getInstance().onResume();
    }

    /**
     * Every helper receives the same context object; init passes the application context here.
     */
    public static void attachContext(Context context) {
        ConfigStore.getInstance().attachContext(context);
        UpdateManager.getInstance().attachContext(context);
        MediaCache.getInstance().attachContext(context);
        AppPreferences.getInstance().attachContext(context);
        SettingsStore.getInstance().attachContext(context);
        LocaleManager.getInstance().attachContext(context);
    }

    /**
     * The reference is weak, so a destroyed activity is not kept alive. Callers must set it again
     * for each new activity.
     */
    public static void setActivity(FragmentActivity activity) {
        ActivityContextHelper.setActivity(activity);
    }

    public static void onPause() {
        ConfigStore.getInstance().onPause();
        UpdateManager.getInstance().onPause();
        MediaCache.getInstance().onPause();
        AppPreferences.getInstance().onPause();
        SettingsStore.getInstance().onPause();
        LocaleManager.getInstance().onPause();
    }

    /**
     * Pass the same context object used to attach, since helpers compare it against the one they
     * hold.
     */
    public static void detachContext(Context context) {
        ConfigStore.getInstance().detachContext(context);
        UpdateManager.getInstance().detachContext(context);
        MediaCache.getInstance().detachContext(context);
        AppPreferences.getInstance().detachContext(context);
        SettingsStore.getInstance().detachContext(context);
        LocaleManager.getInstance().detachContext(context);
    }

    public static void onDestroy() {
        ConfigStore.getInstance().onDestroy();
        UpdateManager.getInstance().onDestroy();
        MediaCache.getInstance().onDestroy();
        AppPreferences.getInstance().onDestroy();
        SettingsStore.getInstance().onDestroy();
        LocaleManager.getInstance().onDestroy();
    }
}

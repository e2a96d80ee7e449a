/*
 * Wraps the app's private SharedPreferences file, plus in-memory caches for debug settings and BLE
 * support. Every accessor goes through getPreferences, which needs the context inherited from
 * ActivityContextHelper and returns null before one is set. The notification methods check for
 * that null and skip; the other members use the result directly. Objects are stored as JSON
 * strings, and a removed key stands for null. Some writes use commit, which is synchronous on the
 * calling thread; others use apply, which writes to disk in the background but is visible in
 * memory at once.
 */
package com.brarera.iqos.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.JsonHelper;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ConfigTracker;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.activities.debug.DebugSettings;
import com.brarera.iqos.map.UpdatePackage;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Preferences store
 */

@Instrumented
public class AppPreferences extends ActivityContextHelper {
    private static final String TAG = "a";
    private static final String SHARED_PREFERENCES_NOTIFICATION_ID = "SHARED_PREFERENCES_NOTIFICATION_ID";
    private static final String SHARED_PREFERENCES_SHOWED_NOTIFICATIONS = "SHARED_PREFERENCES_SHOWED_NOTIFICATIONS";
    private static AppPreferences instance;
    /**
     * Cached after the first successful read or any set, so the stored JSON is parsed again only
     * while this stays null.
     */
    private DebugSettings debugModeSettings;
    /**
     * Boxed so that null means not yet computed.
     */
    private Boolean bluetoothLeSupported;

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void setConfUpdateInfo(long confUpdateTimeMills, String zipFileName) {
        getPreferences().edit()
                .putLong("conf_update_time_mills", confUpdateTimeMills)
                .putString("conf_base_name", zipFileName)
                .apply();
    }

    /**
     * Null removes the key, so getPackage then returns null. commit writes synchronously.
     */
    public void setPackage(UpdatePackage activity) {
        SharedPreferences.Editor editor;
        if (activity == null) {
            editor = getPreferences().edit().remove("package");
        } else {
            editor = getPreferences().edit().putString("package", JsonHelper.toJson(activity));
        }
        editor.commit();
    }

    public void setConfigValidationState(ConfigTracker tracker) {
        SharedPreferences.Editor editor;
        if (tracker == null) {
            editor = getPreferences().edit().remove("config_validation_state");
        } else {
            editor = getPreferences().edit().putString("config_validation_state", JsonHelper.toJson(tracker));
        }
        editor.apply();
    }

    public void setDebugModeSettings(DebugSettings debugModeSettings) {
        this.debugModeSettings = debugModeSettings;
        SharedPreferences.Editor editor;
        if (debugModeSettings == null) {
            editor = getPreferences().edit().remove("debug_mode_settings");
        } else {
            Gson gson = new Gson();
            // A new Gson always passes the instanceof test, so GsonInstrumentation.toJson does the
            // serialising.
            String debugModeJson = gson instanceof Gson
                    ? GsonInstrumentation.toJson(gson, debugModeSettings)
                    : gson.toJson(debugModeSettings);
            editor = getPreferences().edit().putString("debug_mode_settings", debugModeJson);
        }
        editor.apply();
    }

    public void setUseEmbeddedConf(boolean value) {
        getPreferences().edit().putBoolean("use_embedded_conf", value).commit();
    }

    /**
     * The embedded config is used if the flag is set (default true), if confFile does not exist,
     * or when the debug menu is enabled. confFile is used only when all three are false.
     */
    public boolean shouldUseEmbeddedConf(File confFile) {
        return isUseEmbeddedConf() || !confFile.exists() || BuildFlags.isDebugMenuEnabled();
    }

    /**
     * Generated once as a random UUID and persisted, so later calls return the stored value.
     * Because apply updates memory at once, an immediate second call sees it.
     */
    public String getDeviceGuid() {
        String deviceGuid = getPreferences().getString("device_guid", null);
        if (deviceGuid == null) {
            deviceGuid = UUID.randomUUID().toString();
            getPreferences().edit().putString("device_guid", deviceGuid).apply();
        }
        return deviceGuid;
    }

    public boolean isUseEmbeddedConf() {
        return getPreferences().getBoolean("use_embedded_conf", true);
    }

    public long getConfUpdateTimeMills() {
        return getPreferences().getLong("conf_update_time_mills", 0);
    }

    public SharedPreferences getPreferences() {
        // Null until a context is available.
        return context != null ? context.getSharedPreferences("iqosprefsdevice", Context.MODE_PRIVATE) : null;
    }

    /**
     * A stored language is upper-cased, so "de" gives "DE". Otherwise gmb_locale_code comes from
     * the localized config map, falling back to the default locale map. If neither has it,
     * toString on null throws NullPointerException.
     */
    public String getLocaleCode() {
        String currentLanguage = SettingsStore.getInstance().getLanguage();
        if (currentLanguage != null) {
            return currentLanguage.toUpperCase();
        } else {
            Object result = ConfigManager.getInstance().getLocalizedMap().get("gmb_locale_code");
            if (result == null) {
                result = ConfigManager.getInstance().getDefaultLocale().get("gmb_locale_code");
            }
            return result.toString();
        }
    }

    public boolean isBluetoothLeSupported() {
        if (bluetoothLeSupported == null) {
            // BLE needs API 18 (JELLY_BEAN_MR2) and the system feature. The answer is computed
            // once and kept in the boxed field.
            bluetoothLeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return bluetoothLeSupported;
    }

    public UpdatePackage getPackage() {
        String string = getPreferences().getString("package", null);
        if (string != null) {
            return JsonHelper.fromJson(string, UpdatePackage.class);
        }
        return null;
    }

    public void markVersionUpdated() {
        // Stores the constant 106. getLastVersionCode returns 0 until this has run.
        getPreferences().edit().putInt("last_version_code", 106).apply();
    }

    public int getLastVersionCode() {
        return getPreferences().getInt("last_version_code",0);
    }

    public DebugSettings getDebugModeSettings() {
        if (debugModeSettings == null) {
            String debugModeJson = getPreferences().getString("debug_mode_settings", null);
            if (debugModeJson != null) {
                try {
                    Gson gson = new Gson();
                    debugModeSettings = gson instanceof Gson
                            ? GsonInstrumentation.fromJson(gson, debugModeJson, DebugSettings.class)
                            : gson.fromJson(debugModeJson, DebugSettings.class);
                } catch (JsonParseException ignored) {}
            }
        }
        return debugModeSettings;
    }

    public ConfigTracker getConfigValidationState() {
        String tracker = getPreferences().getString("config_validation_state", null);
        if (tracker != null) {
            return JsonHelper.fromJson(tracker, ConfigTracker.class);
        }
        return null;
    }

    public boolean wasInsecureStoragePatched() {
        return getPreferences().getBoolean("was_insecure_storage_patched", false);
    }

    public void setInsecureStoragePatched() {
        getPreferences().edit().putBoolean("was_insecure_storage_patched", true).apply();
    }

    /**
     * Increments a persisted counter, so from the default 100 the first id is 101. Values 0–99 are
     * raised to 100. Past Integer.MAX_VALUE the sum wraps negative and is kept, because only 0–99
     * is reset. It is synchronized and committed synchronously, so callers on this instance get
     * distinct ids. Returns -1 without preferences.
     */
    public synchronized int nextNotificationId() {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            int currentId = sp.getInt(SHARED_PREFERENCES_NOTIFICATION_ID, 100) + 1;
            if (currentId < 100 && currentId >= 0) {
                currentId = 100;
            }
            sp.edit().putInt(SHARED_PREFERENCES_NOTIFICATION_ID, currentId).commit();
            return currentId;
        }
        return -1;
    }

    /**
     * Replaces the whole stored set. A null set, or missing preferences, does nothing.
     */
    public void setShowedNotifications(Set<String> showedNotifications) {
        SharedPreferences sp = getPreferences();
        if (sp != null && showedNotifications != null) {
            sp.edit().putStringSet(SHARED_PREFERENCES_SHOWED_NOTIFICATIONS, showedNotifications)
                    .commit();
        }
    }

    public void addShowedNotification(String notificationId) {
        SharedPreferences sp = getPreferences();
        if (sp != null && notificationId != null) {
            Set<String> alreadyShowed = sp.getStringSet(SHARED_PREFERENCES_SHOWED_NOTIFICATIONS, null);
            if (alreadyShowed == null) {
                alreadyShowed = new HashSet<>();
            } else {
                // Copied because the set returned by getStringSet must not be modified, and
                // storing a new instance lets the edit persist.
                alreadyShowed = new HashSet<>(alreadyShowed);
            }
            alreadyShowed.add(notificationId);
            sp.edit().putStringSet(SHARED_PREFERENCES_SHOWED_NOTIFICATIONS, alreadyShowed)
                    .commit();
        }
    }

    public Set<String> getShowedNotifications() {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            // Returns the set held by SharedPreferences, or null if none was saved. That set is
            // not to be modified in place.
            return sp.getStringSet(SHARED_PREFERENCES_SHOWED_NOTIFICATIONS, null);
        }
        return null;
    }
}

/*
 * Keeps the app's persisted settings in one process-wide singleton backed by a private
 * SharedPreferences file, reached through prefs() on the context inherited from
 * ActivityContextHelper. Most methods read or write fixed keys, and a few cache values in fields
 * after the first read. Credentials go through an EncryptedPrefs instance that only onResume
 * creates. Terms codes flow from JSON arrays through parseCodes and submitTerms into a stored
 * declined-code set. Error notifications are throttled by per-device timestamps that
 * shouldShowGroupNotification reads and that recordGroupNotification, markNotificationTime and
 * clearNotificationTime write.
 */
package com.brarera.iqos.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.obdefen.support.misc.EncryptedPrefs;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.brarera.iqos.auth.AuthToken;
import com.brarera.iqos.helpers.JsonHelper;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.consent.ConsentManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.DeleteConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.PostConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.RegisterDeviceRequest;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.reader.ReaderCodes;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The constructor is private, so getInstance is the only way to obtain an instance.
 */
public class SettingsStore extends ActivityContextHelper {
    private static final String TAG = "a";
    private static SettingsStore instance;
    /**
     * Filled lazily by getDefaultMarketAuthToken and replaced by setDefaultMarketAuthToken.
     */
    private AuthToken defaultAuthToken;

    /**
     * Reads and writes go through the synchronized getAuthToken and setAuthToken, so the field and
     * its stored JSON change together.
     */
    private volatile AuthToken authToken;

    /**
     * Assigned only in onResume, and setCredentials, hasCredentials, getUsername and getPassword
     * dereference it, so those methods need onResume to have run first.
     */
    private EncryptedPrefs cipher;
    /**
     * Holds the last value read by isTouchIdEnabled, which reuses it as the default when the key
     * is absent.
     */
    private boolean touchIdEnabled;
    private String progressMessage;

    /**
     * Set in onResume from minutes converted to milliseconds.
     */
    private long pinTimeoutMillis;
    /**
     * Stays 0 until touchLastTimestamp runs. resetLastTimestamp sets Long.MAX_VALUE in this field
     * only and leaves the stored last_ts unchanged.
     */
    private long lastTimestamp = 0;

    /**
     * Null until isUnregisteredUser first reads the preference. After that, changes to the stored
     * flag are not seen through that getter.
     */
    private Boolean unregisteredUser;

    private SettingsStore() {
    }

    /**
     * Fetched on each call from the inherited context rather than held in a field.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("iqosprefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public void clearConsumerUuid() {
        // A null value removes the key, so the next getConsumerUuid creates and stores a fresh
        // UUID.
        prefs().edit().putString("SHARED_PREFERENCES_CONSUMER_UUID", null).apply();
    }

    /**
     * Creates and stores a random UUID on first use, so later calls return the same value until
     * clearConsumerUuid runs.
     */
    public String getConsumerUuid() {
        String value = prefs().getString("SHARED_PREFERENCES_CONSUMER_UUID", null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs().edit().putString("SHARED_PREFERENCES_CONSUMER_UUID", value).apply();
        }
        return value;
    }

    public long getLastOnlineMetaConfigTime() {
        // Returns -1 when nothing has been stored. The key, suffix included, must match
        // setLastOnlineMetaConfigTime exactly.
        return prefs().getLong("SP_LAST_ONLINE_META_CONFIG_TIMEutility_package_redesign.zip", -1L);
    }

    /**
     * Shares its exact key with setLastOnlineConfigTime and returns -1 when that key was never
     * written.
     */
    public long getLastOnlineConfigTime() {
        return prefs().getLong("SP_LAST_ONLINE_CONFIG_TIMEutility_package_redesign.zip", -1L);
    }

    public long getLastOnlineMetaConfigCheckTime() {
        return prefs().getLong("SP_LAST_ONLINE_META_CONFIG_CHECK_TIME", -1L);
    }

    public long getLastOnlineConfigCheckTime() {
        return prefs().getLong("SP_LAST_ONLINE_CONFIG_CHECK_TIME", -1L);
    }

    public long getLastTermAndCondCheckTime() {
        return prefs().getLong("SP_LAST_TERM_AND_COND_CHECK_TIME", -1L);
    }

    /**
     * If the enabled key was never written, the default is the inverse of the disabled flag. A
     * stored disabled=true yields false, and an empty file yields true.
     */
    public boolean isDeviceDataSendingEnabled() {
        return prefs().getBoolean("is_device_data_sending_enabled", !isDeviceDataSendingDisabled());
    }

    public boolean isGaDataSendingEnabled() {
        return prefs().getBoolean("is_ga_data_sending_enabled", !isGaDataSendingDisabled());
    }

    public boolean isDeviceDataSendingDisabled() {
        return prefs().getBoolean("is_device_data_sending_disabled", false);
    }

    public boolean isGaDataSendingDisabled() {
        return prefs().getBoolean("is_ga_data_sending_disabled", false);
    }

    /**
     * Returns the name of the first Map in the meta list whose country_iso_code matches the
     * selected ISO code, ignoring case. Returns null when no country is selected or nothing
     * matches. The cast assumes the map values are strings.
     */
    public String getCountryName() {
        String country = getSelectedCountryIso();
        for (Object o : ConfigManager.getInstance().getMetaList()) {
            if (o instanceof Map) {
                Map<String, String> m = (Map<String, String>) o;
                if (country != null && country.equalsIgnoreCase(m.get("country_iso_code"))) {
                    return m.get("name");
                }
            }
        }
        return null;
    }

    /**
     * Matches the stored language against settings keys ignoring case, using only entries whose
     * value is a Map, then resolves that entry's name through ConfigManager.getText. A missing
     * name is passed as the text "null". Returns null when no language is stored or nothing
     * matches.
     */
    public String getLanguageName() {
        String lang = getLanguage();
        Map<String, Object> settingsMap = ConfigManager.getInstance().getSettingsMap();
        for (Map.Entry<String, Object> entry : settingsMap.entrySet()) {
            Map<String, Object> obj = ObjectUtils.castTo(entry.getValue(), Map.class);
            if (obj != null) {
                if (lang != null && lang.equalsIgnoreCase(entry.getKey())) {
                    return ConfigManager.getInstance().getText(String.valueOf(obj.get("name")));
                }
            }
        }
        return null;
    }

    /**
     * Parses the stored JSON once and caches the result. A parse error is swallowed and leaves
     * null, so the next call parses again.
     */
    public AuthToken getDefaultMarketAuthToken() {
        if (defaultAuthToken == null) {
            String s = prefs().getString("default_market_authentication_token", null);
            if (s != null) {
                try {
                    defaultAuthToken = new Gson().fromJson(s, AuthToken.class);
                } catch (JsonParseException e) {
                }
            }
        }
        return defaultAuthToken;
    }

    /**
     * Marks the device unregistered first, so the flag becomes true only after a later successful
     * request. Nothing is sent while terms still need acceptance. Otherwise the Firebase instance
     * ID token is fetched asynchronously and sent through RegisterDeviceRequest, and a failed
     * fetch or request leaves the flag false.
     */
    public void registerDevice() {
        SettingsStore.getInstance().setDeviceRegistered(false);
        if (!SettingsStore.getInstance().needsTermsAcceptance()) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    new RegisterDeviceRequest(new BaseCallback() {
                        @Override
                        public void onSuccess(String response, int errorCodeOrStatus) {
                            super.onSuccess(response, errorCodeOrStatus);
                            SettingsStore.getInstance().setDeviceRegistered(true);
                        }
                    }, SettingsStore.this.getContext(), instanceIdResult.getToken()).execute();
                }
            });
        }
    }

    public void clearDeclinedCodes() {
        // Null removes the key, so getDeclinedCodes then returns an empty set.
        prefs().edit().putStringSet("TERM_AND_CONDITIONS_DECLINED_CODES", null).apply();
    }

    /**
     * Returns the stored set itself when it exists. Callers that change it must copy it first, as
     * addDeclinedCodes and removeDeclinedCodes do, because SharedPreferences forbids modifying the
     * sets it returns.
     */
    public Set<String> getDeclinedCodes() {
        Set<String> f = prefs().getStringSet("TERM_AND_CONDITIONS_DECLINED_CODES", null);
        if (f == null) {
            return new HashSet<>();
        }
        return f;
    }

    /**
     * Returns -1 when no version has been stored.
     */
    public int getAcceptedTermsVersion() {
        return prefs().getInt("TERM_AND_LAST_ACCEPTED_TERMS_VERSION", -1);
    }

    /**
     * Collects the trimmed Code string of each element and skips elements whose Code is missing or
     * JSON null. Every element must be a JSON object, or getAsJsonObject throws. For example,
     * [{"Code":" A "},{"Code":null},{}] gives [A], and a null array gives an empty list.
     */
    public ArrayList<String> parseCodes(JsonArray json) {
        ArrayList<String> codes = new ArrayList<>();
        if (json != null) {
            JsonArray jsonArray = new Gson().fromJson(json, JsonArray.class);

            for (JsonElement jsonElement : jsonArray) {
                JsonObject object = jsonElement.getAsJsonObject();
                JsonElement code = object.get("Code");
                if (code != null && !code.isJsonNull()) {
                    String codeStr = code.getAsString();
                    if (codeStr != null) {
                        codes.add(codeStr.trim());
                    }
                }
            }
        }
        return codes;
    }

    public void setAcceptedTermsVersion(int version) {
        prefs().edit().putInt("TERM_AND_LAST_ACCEPTED_TERMS_VERSION", version).apply();

    }

    public void setLastOnlineMetaConfigTime(long time) {
        // commit writes synchronously, unlike apply, so the time is already on disk when this
        // returns. The other check-time setters and setSelectedCountryIso do the same.
        prefs().edit().putLong("SP_LAST_ONLINE_META_CONFIG_TIMEutility_package_redesign.zip", time).commit();
    }

    /**
     * Passing null stores Gson's "null" text, which getAuthToken reads back as null.
     */
    public synchronized void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
        prefs().edit().putString("authentication_token", new Gson().toJson(authToken)).commit();
    }

    public void setTermsAcceptVersion(String s) {
        SharedPreferences.Editor prefs = prefs().edit();
        prefs.putString("TERM_AND_CONDITIONS_ACCEPT_VERSION", s);
        prefs.apply();
    }

    /**
     * Submits a single code, using the stored accepted-terms version as the form version.
     */
    public void acceptTerms(String code, final FragmentActivity activity, final Runnable onSuccess, final Runnable onFailure, boolean accept) {
        ArrayList<String> codes = new ArrayList<>();
        codes.add(code);
        submitTerms(codes, getAcceptedTermsVersion(), activity, onSuccess, onFailure, accept);
    }

    public void setCredentials(String login, String password) {
        // Stores the login under lu and the password under pu. onResume clears both by passing
        // null.
        cipher.put("lu", login);
        cipher.put("pu", password);
    }

    /**
     * Needs a non-null activity; with null it returns without running either callback. After
     * showing a progress popup, accept sends the codes through PostConsumerTermsRequest and
     * decline sends them through DeleteConsumerTermsRequest, and both report to the same callback.
     */
    public void submitTerms(final ArrayList<String> codes, Integer formVersion, final FragmentActivity activity,
                            final Runnable onSuccess,
                            final Runnable onFailure, final boolean accept) {
        if (activity == null) return;
        final AnimatedProgressFragment animDialog = new AnimatedProgressFragment();
        animDialog.showPopup(activity);

        ActivityErrorCallback completion = new ActivityErrorCallback(animDialog, null, activity) {
            @Override
            public void onSuccess(String response, int errorCodeOrStatus) {
                super.onSuccess(response, errorCodeOrStatus);
                // The popup is dismissed here only on the success path.
                dismissProgress();
                // Declining adds the codes to the stored declined set and accepting removes them,
                // so the local set follows the request that succeeded.
                if (!accept) {
                    addDeclinedCodes(codes);
                } else {
                    removeDeclinedCodes(codes);
                }
                if (onSuccess != null) {
                    // onSuccess is posted to the UI thread, while onFailure below runs directly on
                    // the callback's own thread.
                    activity.runOnUiThread(onSuccess);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (onFailure != null) {
                    onFailure.run();
                }
            }

            @Override
            public void onErrorResponse(String response, int code) {
                super.onErrorResponse(response, code);
                if (onFailure != null) {
                    onFailure.run();
                }
            }
        };
        if (accept) {
            PostConsumerTermsRequest r = new PostConsumerTermsRequest(codes, formVersion, completion, activity);
            r.execute();
        } else {
            DeleteConsumerTermsRequest r = new DeleteConsumerTermsRequest(codes, formVersion, completion, activity);
            r.execute();
        }
    }

    /**
     * Copies the codes into a new HashSet before adding, because the set returned by getStringSet
     * must not be modified. Duplicate codes collapse into one entry.
     */
    public void addDeclinedCodes(Collection<String> codes) {
        Set<String> declinedCodes = new HashSet<>(getDeclinedCodes());
        declinedCodes.addAll(codes);
        prefs().edit().putStringSet("TERM_AND_CONDITIONS_DECLINED_CODES", declinedCodes).apply();
    }

    public void setTermsAccepted(boolean status) {
        SharedPreferences.Editor prefs = prefs().edit();
        prefs.putBoolean("TERM_AND_CONDITIONS_ACCEPT", status);
        prefs.apply();
    }

    /**
     * Decides whether a grouped error notification may be shown, keyed by device: the holder
     * number for holder errors and the charger serial otherwise. The branch taken depends on the
     * reaction type last stored by recordGroupNotification, which defaults to NONE. Only the
     * CONTACT branch writes state, marking its timestamp when it returns true.
     */
    public boolean shouldShowGroupNotification(ErrorLogEntry model) {
        String lastShown = prefs().getString("LAST_SHOWN_GROUP_NOTIFICATION_" + (model.isHolderError() ? model.getHolderDeviceNumber() : model.getChargerSerialNumber())
                , ReaderCodes.DeviceMode.NONE.name());
        // Once a CONTACT notification is recorded for this device, no more follow until
        // recordGroupNotification stores another type.
        if (ReaderCodes.DeviceMode.CONTACT.name().equals(lastShown)) return false;
        // With NONE recorded, or nothing at all, the notification is shown once the charger
        // timestamp is older than the notification interval.
        if (ReaderCodes.DeviceMode.NONE.name().equals(lastShown)) {
            return isNotificationDue("LAST_NOTIFICATION_FOR_CHARGER_TIME_" + model.getChargerSerialNumber());
        }
        // CONTACT errors use their own _CONTACT timestamp, kept separate from the plain charger
        // key.
        if (model.getReactionType().equals(ReaderCodes.DeviceMode.CONTACT)) {
            if (isNotificationDue("LAST_NOTIFICATION_FOR_CHARGER_TIME_" + model.getChargerSerialNumber() + "_CONTACT")) {
                markNotificationTime("LAST_NOTIFICATION_FOR_CHARGER_TIME_" + model.getChargerSerialNumber() + "_CONTACT");
                return true;
            }
            return false;
        }
        // The repeat interval is in minutes and falls back to 7 when absent or not a Double. 7
        // becomes 420000 ms.
        Double d = ObjectUtils.castTo(ConfigManager.getInstance().getDefaultValue("BLE_GROUP_REPEAT_INTERVAL_M"), Double.class);
        if (d == null) {
            d = 7.0;
        }
        double ms = d * 60000.0;
        long lastGroupTime = DeviceManager.getInstance().getErrorGroupTime(model.isHolderError() ? String.valueOf(model.getHolderDeviceNumber()) : model.getChargerSerialNumber(), model.getErrorKey());
        // When a group time is recorded, only the error's creation time counts. An error created
        // 500000 ms after the group time gives 500000 > 420000, so true.
        if (lastGroupTime != 0) {
            if (model.getCreationTimeStamp() - lastGroupTime > ms) {
                return true;
            } else {
                return false;
            }
        } else {
            // Without a group time, both the charger interval and the last shown time must allow
            // the notification. A missing shown time of 0 passes.
            long lastNotificationTime = prefs().getLong("LAST_SHOWN_GROUP_NOTIFICATION_TIME_" + (model.isHolderError() ? model.getHolderDeviceNumber() : model.getChargerSerialNumber()), 0);
            if (isNotificationDue("LAST_NOTIFICATION_FOR_CHARGER_TIME_" + model.getChargerSerialNumber())) {
                if (lastNotificationTime == 0 || System.currentTimeMillis() - lastNotificationTime > ms) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Derives the PIN timeout and sets up cipher on each resume. ENTER_PIN_TIME_INTERVAL is read
     * as a string of minutes, and any other type falls back to the MinutesToRequestPin resource.
     * "5" gives 5 × 60000 = 300000 ms, and a non-numeric string makes parseLong throw.
     */
    @Override
    public void onResume() {
        Object value = ConfigManager.getInstance().getDefaultValue("ENTER_PIN_TIME_INTERVAL");
        Long pinTime = (value instanceof String) ? Long.parseLong((String) value) : null;
        pinTimeoutMillis = pinTime != null ? pinTime :
                context.getResources().getInteger(R.integer.MinutesToRequestPin);
        pinTimeoutMillis *= 60L * 1000L;
        SharedPreferences.Editor prefs = prefs().edit();
        String ivKey = prefs().getString("iv", null);
        // On first run, a new 25-character IV is stored and cipher is opened with it. This path
        // does not write MIGRATION_NEEDED, so the next onResume finds the IV and runs the
        // migration branch once.
        if (ivKey == null) {
            prefs.putString("iv", EncryptedPrefs.generateRandomString(25));
            prefs.apply();
            cipher = new EncryptedPrefs(context, "iqosprefs", "iv", true);
        } else {
            // The flag defaults to true, so this branch runs until the end of the branch stores it
            // as false.
            if (prefs().getBoolean("MIGRATION_NEEDED", true)) {
                // Re-encrypt the stored credentials under a freshly generated IV
                cipher = new EncryptedPrefs(context, "iqosprefs", "iv", true, true);
                // The credentials are read and cleared under the old IV before a new IV is stored,
                // and the new cipher then writes the same values back.
                String login = getUsername();
                String password = getPassword();
                setCredentials(null, null);
                prefs.putString("iv", EncryptedPrefs.generateRandomString(25)).apply();
                cipher = new EncryptedPrefs(context, "iqosprefs", "iv", true);
                setCredentials(login, password);
                prefs().edit().putBoolean("MIGRATION_NEEDED", false).apply();
                // Returns early because cipher already uses the new IV.
                return;
            }
            cipher = new EncryptedPrefs(context, "iqosprefs", "iv", true);
        }
    }

    public void setLastOnlineConfigTime(long time) {
        prefs().edit().putLong("SP_LAST_ONLINE_CONFIG_TIMEutility_package_redesign.zip", time).commit();
    }

    public void setDefaultMarketAuthToken(AuthToken authToken) {
        defaultAuthToken = authToken;
        // Like setAuthToken, a null token is stored as Gson's "null" text.
        prefs().edit().putString("default_market_authentication_token", new Gson().toJson(authToken)).apply();
    }

    /**
     * Stores the reaction type and time of the shown notification for the device, which
     * shouldShowGroupNotification reads next time. A NONE reaction zeroes both charger timestamps
     * so the next check finds them due at once. Any other type restarts the plain charger
     * interval.
     */
    public void recordGroupNotification(ErrorLogEntry model) {
        prefs().edit().putString("LAST_SHOWN_GROUP_NOTIFICATION_" + (model.isHolderError() ? model.getHolderDeviceNumber() : model.getChargerSerialNumber())
                , model.getReactionType().name()).apply();
        prefs().edit().putLong("LAST_SHOWN_GROUP_NOTIFICATION_TIME_" + (model.isHolderError() ? model.getHolderDeviceNumber() : model.getChargerSerialNumber())
                , System.currentTimeMillis()).apply();

        if (model.getReactionType() == ReaderCodes.DeviceMode.NONE) {
            clearNotificationTime("LAST_NOTIFICATION_FOR_CHARGER_TIME_" + model.getChargerSerialNumber());
            clearNotificationTime("LAST_NOTIFICATION_FOR_CHARGER_TIME_" + model.getChargerSerialNumber() + "_CONTACT");
        } else {
            markNotificationTime("LAST_NOTIFICATION_FOR_CHARGER_TIME_" + model.getChargerSerialNumber());
        }
    }

    public void setTermsResponse(String s) {
        SharedPreferences.Editor prefs = prefs().edit();
        prefs.putString("TERM_AND_CONDITIONS_RESPONSE", s);
        prefs.apply();
    }

    /**
     * Uses the same copy-then-store pattern as addDeclinedCodes. Codes not in the set are ignored.
     */
    public void removeDeclinedCodes(Collection<String> codes) {
        Set<String> declinedCodes = new HashSet<>(getDeclinedCodes());
        declinedCodes.removeAll(codes);
        prefs().edit().putStringSet("TERM_AND_CONDITIONS_DECLINED_CODES", declinedCodes).apply();
    }

    public void setBatteryNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean("is_battery_notification_enabled", enabled).apply();
        // The analytics property is updated after the new value is stored, and the other
        // notification setters follow the same order.
        AnalyticsTracker.getInstance().setBatteryNotificationProperty();
    }

    /**
     * Returns true when any element's Code belongs to a mandatory consent item in the
     * TERMS_SUMMARY config, taken from the section map or else the popup section. Each CHECKBOXES
     * entry becomes a ConsentItem through a JSON round trip, and each mandatory item adds all its
     * keys. A null array or an empty set of mandatory keys gives false.
     */
    public boolean containsDeclinedCode(JsonArray json) {
        if (json != null) {
            JsonArray jsonArray = new Gson().fromJson(json, JsonArray.class);
            Map<String, Object> terms = ConfigManager.getInstance().getSectionMap("TERMS_SUMMARY");
            if (terms == null) {
                terms = ConfigManager.getInstance().getPopupSection("TERMS_SUMMARY");
            }
            Set<String> mandatoryKeys = new HashSet<>();
            if (terms != null) {
                ArrayList<LinkedTreeMap<String, Object>> list = (ArrayList<LinkedTreeMap<String, Object>>) terms.get("CHECKBOXES");
                if (list != null) {
                    for (LinkedTreeMap<String, Object> hm : list) {
                        ConsentManager.ConsentItem consentItem = JsonHelper.fromJson(JsonHelper.toJson(hm), ConsentManager.ConsentItem.class);
                        if (consentItem != null && consentItem.isMandatory()) {
                            mandatoryKeys.addAll(consentItem.getKeys());
                        }
                    }
                }
            }
            for (JsonElement jsonElement : jsonArray) {
                JsonObject object = jsonElement.getAsJsonObject();
                // String.valueOf prints the JSON form, so the quotes are stripped: "T1" becomes
                // T1. A missing Code becomes the text null.
                if (mandatoryKeys.contains(String.valueOf(object.get("Code")).replaceAll("\"", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the number of the last element, not the largest. For example,
     * [{VersionNumber:5},{VersionNumber:3}] gives 3, and an empty array gives -1.
     */
    public int getLatestVersionNumber(JsonArray json) {
        int latestVersion = -1;
        for (JsonElement jsonElement : json) {
            JsonObject object = jsonElement.getAsJsonObject();
            JsonElement number = object.get("VersionNumber");
            // An entry without a version number resets the result
            if (number == null || number.isJsonNull()) {
                latestVersion = -1;
                continue;
            }
            latestVersion = number.getAsInt();
        }
        return latestVersion;
    }

    public void setLastOnlineMetaConfigCheckTime(long time) {
        prefs().edit().putLong("SP_LAST_ONLINE_META_CONFIG_CHECK_TIME", time).commit();
    }

    public void setProgressMessage(String value) {
        this.progressMessage = value;
        prefs().edit().putString("progress_message", value).apply();
    }

    public void setErrorNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean("is_error_notification_enabled", enabled).apply();
        AnalyticsTracker.getInstance().setErrorNotificationProperty();
    }

    public void setLastOnlineConfigCheckTime(long time) {
        prefs().edit().putLong("SP_LAST_ONLINE_CONFIG_CHECK_TIME", time).commit();
    }

    public void setLanguage(String language) {
        prefs().edit().putString("language", language).apply();
    }

    public void setHolderChargingProblemNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean("is_holder_charging_problem_notification_enabled", enabled).apply();
        AnalyticsTracker.getInstance().setHolderChargeProblemProperty();
    }

    public void setLastTermAndCondCheckTime(long time) {
        prefs().edit().putLong("SP_LAST_TERM_AND_COND_CHECK_TIME", time).commit();
    }

    /**
     * Stores the current time under the key, which isNotificationDue later compares against.
     */
    public void markNotificationTime(String key) {
        prefs().edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public void setHolderChargedNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean("is_holder_charged_notification_enabled", enabled).apply();
        AnalyticsTracker.getInstance().setHolderChargedProperty();
    }

    public boolean isUnregisteredUser() {
        if (unregisteredUser == null) {
            unregisteredUser = prefs().getBoolean("isUNRegUser", false);
        }
        return unregisteredUser;
    }

    public void clearNotificationTime(String key) {
        // Storing 0 makes isNotificationDue true on the next check, because the current time far
        // exceeds any interval.
        prefs().edit().putLong(key, 0).apply();
    }

    public void setDeviceRegistered(boolean deviceRegistered) {
        prefs().edit().putBoolean("device_registered_2", deviceRegistered).apply();
    }

    /**
     * True only when both the pu and lu entries exist.
     */
    public boolean hasCredentials() {
        return cipher.contains("pu") && cipher.contains("lu");
    }

    public void setDeviceDataSendingEnabled(boolean enabled) {
        prefs().edit().putBoolean("is_device_data_sending_enabled", enabled).apply();
        AnalyticsTracker.getInstance().setDeviceDataSendingProperty();
    }

    /**
     * A token counts only when present, unexpired and not anonymous. isUserLoggedIn uses this same
     * test.
     */
    public boolean hasAuthToken() {
        AuthToken authToken = getAuthToken();
        return authToken != null && !authToken.isExpired() && !authToken.isAnonymous();
    }

    public boolean isUserLoggedIn() {
        return hasAuthToken();
    }

    /**
     * True when more than the configured minutes have passed since the stored time, using 10
     * minutes if the value is absent. The test is strictly greater, so with 10 minutes a gap of
     * exactly 600000 ms is not due. A missing key reads as 0 and is due.
     */
    public boolean isNotificationDue(String notificationKey) {
        long time = System.currentTimeMillis();
        long lastTime = prefs().getLong(notificationKey, 0);
        Double d = ObjectUtils.castTo(ConfigManager.getInstance().getDefaultValue("BLE_ERROR_NOTIFICATION_INTERVAL_M"), Double.class);
        if (d == null) {
            d = 10.0;
        }
        return time - lastTime > d * 60000.0;
    }

    public String getTermsAcceptVersion() {
        return prefs().getString("TERM_AND_CONDITIONS_ACCEPT_VERSION", null);
    }

    public void setGaDataSendingEnabled(boolean enabled) {
        prefs().edit().putBoolean("is_ga_data_sending_enabled", enabled).apply();
        // Firebase collection is switched only when an activity is attached. Otherwise only the
        // stored flag and the analytics property change.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(enabled);
        }
        AnalyticsTracker.getInstance().setGaDataSendingProperty();
    }

    /**
     * Checks the key with a toLog suffix, which is the same key markLogged writes. With
     * IS_GROUP_ERRORS enabled, the interval is BLE_ERROR_LOG_INTERVAL_M, or 5 minutes if absent.
     * Otherwise the notification interval applies.
     */
    public boolean shouldLog(String key) {
        if (ConfigManager.getInstance().isFeatureEnabled("IS_GROUP_ERRORS")) {
            long time = System.currentTimeMillis();
            long lastTime = prefs().getLong(key + "toLog", 0);
            Double d = ObjectUtils.castTo(ConfigManager.getInstance().getDefaultValue("BLE_ERROR_LOG_INTERVAL_M"), Double.class);
            if (d == null) {
                d = 5.0;
            }
            return time - lastTime > d * 60000.0;
        } else {
            return isNotificationDue(key + "toLog");
        }
    }

    public String getTermsResponse() {
        return prefs().getString("TERM_AND_CONDITIONS_RESPONSE", null);
    }

    public void markLogged(String key) {
        markNotificationTime(key + "toLog");
    }

    public void setSelectedCountryIso(String code) {
        prefs().edit().putString("SHARED_PREFERENCES_SELECTED_COUNTRY_ISO", code).commit();
    }

    /**
     * True until the accept flag is stored as true, and registerDevice sends nothing while this
     * holds.
     */
    public boolean needsTermsAcceptance() {
        return !prefs().getBoolean("TERM_AND_CONDITIONS_ACCEPT", false);
    }

    /**
     * A null string parses to null and yields an empty list, while malformed JSON makes Gson
     * throw.
     */
    public ArrayList<String> parseCodesFromJson(String s) {
        JsonArray getJson = new Gson().fromJson(s, JsonArray.class);
        return parseCodes(getJson);
    }

    /**
     * Updates both the field and the stored last_ts.
     */
    public void touchLastTimestamp() {
        lastTimestamp = System.currentTimeMillis();
        prefs().edit().putLong("last_ts", lastTimestamp).apply();
    }

    public void resetLastTimestamp() {
        lastTimestamp = Long.MAX_VALUE;
    }

    public String getUsername() {
        return cipher.getString("lu");
    }

    public String getPassword() {
        return cipher.getString("pu");
    }

    /**
     * Loads from preferences only while the cache is null. A parse error is swallowed, so the next
     * call tries again.
     */
    public synchronized AuthToken getAuthToken() {
        if (authToken == null) {
            String s = prefs().getString("authentication_token", null);
            if (s != null) {
                try {
                    authToken = new Gson().fromJson(s, AuthToken.class);
                } catch (JsonParseException e) {
                }
            }
        }
        return authToken;
    }

    /**
     * Caches each read in touchIdEnabled and falls back to the previous value, false at first,
     * when the key is absent.
     */
    public boolean isTouchIdEnabled() {
        return touchIdEnabled = prefs().getBoolean("touch_id_switch", touchIdEnabled);
    }

    public String getLanguage() {
        return prefs().getString("language", null);
    }

    /**
     * This toggle and the three below default to enabled until they are set.
     */
    public boolean isBatteryNotificationEnabled() {
        return prefs().getBoolean("is_battery_notification_enabled", true);
    }

    public boolean isErrorNotificationEnabled() {
        return prefs().getBoolean("is_error_notification_enabled", true);
    }

    public boolean isHolderChargingProblemNotificationEnabled() {
        return prefs().getBoolean("is_holder_charging_problem_notification_enabled", true);
    }

    public boolean isHolderChargedNotificationEnabled() {
        return prefs().getBoolean("is_holder_charged_notification_enabled", true);
    }

    public boolean isDeviceRegistered() {
        return prefs().getBoolean("device_registered_2", false);
    }

    public String getSelectedCountryIso() {
        return prefs().getString("SHARED_PREFERENCES_SELECTED_COUNTRY_ISO", null);
    }

    /**
     * True only when the settings map exists and has exactly one entry.
     */
    public boolean hasSingleCountry() {
        Map<String, Object> settings = ConfigManager.getInstance().getSettingsMap();
        return settings != null && settings.size() == 1;
    }
}

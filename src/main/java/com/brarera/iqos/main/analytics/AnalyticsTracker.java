/*
 * Sends analytics events and user properties to Firebase Analytics through one process-wide
 * instance that initialize creates. trackEvent drops an open-screen event that repeats the last
 * accepted screen name and passes everything else to logEvent, which adds country and environment
 * parameters to every event. Settings flags become "enabled" or "disabled" user properties, and
 * setDefaultUserProperties applies them together with identity and locale values. Per-device
 * properties are numbered, and their names are remembered so the next sync clears them first.
 * getInstance returns null until initialize has run.
 */
package com.brarera.iqos.main.analytics;

import android.content.Context;
import android.os.Bundle;

import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.analytics.event.AnalyticsEvent;
import com.brarera.iqos.main.analytics.event.OpenScreenEvent;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.DeviceType;
import com.brarera.iqos.reader.utils.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker {

    private final FirebaseAnalytics firebase;
    /**
     * Last accepted open-screen event, read and replaced only inside the synchronized trackEvent.
     */
    private volatile AnalyticsEvent lastScreenEvent;
    private static AnalyticsTracker instance;
    /**
     * Keys written through setUserProperty since the last device sync; syncDeviceProperties clears
     * each of them before writing new ones.
     */
    private List<String> userPropertyNames = new ArrayList<>();

    private AnalyticsTracker(final Context context) {
        firebase = FirebaseAnalytics.getInstance(context);
        // Collection follows the GA data-sending setting at construction only;
        // setGaDataSendingProperty later writes a property but does not change this switch.
        firebase.setAnalyticsCollectionEnabled(SettingsStore.getInstance().isGaDataSendingEnabled());
    }

    public static void initialize(final Context context) {
        // Each call replaces the instance, which also drops the remembered last screen and
        // property names.
        instance = new AnalyticsTracker(context);
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void setDefaultUserProperties() {
        firebase.setUserProperty("affiliation", "Anonymous");

        firebase.setUserProperty("GUID",
                SettingsStore.getInstance().getConsumerUuid());

        // Identity fields are reset to empty strings alongside the anonymous affiliation.
        firebase.setUserProperty("UserID", "");
        firebase.setUserProperty("birthYear", "");
        String country = SettingsStore.getInstance().getSelectedCountryIso();
        // Any code starting with "CA" is reported as plain "CA", e.g. "CA_FR" becomes "CA"; a null
        // country is passed through as null.
        if (country != null && country.startsWith("CA")) {
            country = "CA";
        }
        firebase.setUserProperty("market", country);

        firebase.setUserProperty("language", SettingsStore.getInstance().getLanguage());

        setBatteryNotificationProperty();
        setErrorNotificationProperty();
        setHolderChargeProblemProperty();
        setHolderChargedProperty();
        setGaDataSendingProperty();
        setDeviceDataSendingProperty();

        setOptionalProperties();
        setLegalProperties();
    }

    synchronized void setOptionalProperties() {
    }

    synchronized void setLegalProperties() {
    }

    /**
     * For open-screen events the names compare case-insensitively: last "Device List" followed by
     * "device list" is dropped. A missing last name counts as "", and "" never equals a null new
     * name, so screens without a name are always logged.
     */
    public synchronized void trackEvent(AnalyticsEvent event) {
        String name;
        Bundle bundle;
        if (event instanceof OpenScreenEvent) {
            // Repeated open-screen events for the same screen are not logged again
            String lastScreenEventName = "";
            if (lastScreenEvent != null && lastScreenEvent.getBundle() != null) {
                lastScreenEventName = lastScreenEvent.getBundle().getString("screenName") == null ?
                        "" : lastScreenEvent.getBundle().getString("screenName");
            }
            String currentScreenEventName = event.getBundle() != null ? event.getBundle().getString("screenName") : null;
            if (lastScreenEvent == null || lastScreenEventName == null || !lastScreenEventName.equalsIgnoreCase(currentScreenEventName)) {
                // Only open-screen events replace lastScreenEvent, so other events logged between
                // two identical screens do not stop the second from being dropped.
                lastScreenEvent = event;
                name = event.getName();
                bundle = event.getBundle();
            } else {
                return;
            }
        } else {
            name = event.getName();
            bundle = event.getBundle();
        }
        logEvent(name, bundle);
    }

    /**
     * The bundle passed in is modified in place, so an event's own bundle gains "country" and
     * "environment"; a null country is reported as a fixed default value.
     */
    public synchronized void logEvent(final String name, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        String countryIso = SettingsStore.getInstance().getSelectedCountryIso();
        if (countryIso != null) {
            bundle.putString("country", countryIso.startsWith("CA") ? "CA" : countryIso);
        } else {
            bundle.putString("country", "ACME");
        }
        bundle.putString("environment", ConfigManager.getInstance().getDebugOrDefaultStore());

        firebase.logEvent(name, bundle);
    }

    /**
     * Each property setter reads the current setting at call time, so it must be called again
     * after the setting changes to refresh the property.
     */
    public synchronized void setBatteryNotificationProperty() {
        String value = (SettingsStore.getInstance().isBatteryNotificationEnabled())
                ? "enabled" : "disabled";
        firebase.setUserProperty("batteryNotificationApp", value);
    }

    public synchronized void setErrorNotificationProperty() {
        String value = (SettingsStore.getInstance().isErrorNotificationEnabled())
                ? "enabled" : "disabled";
        firebase.setUserProperty("errorNotificationApp", value);
    }

    public synchronized void setHolderChargeProblemProperty() {
        String value = (SettingsStore.getInstance().isHolderChargingProblemNotificationEnabled())
                ? "enabled" : "disabled";
        firebase.setUserProperty("holderChargProblemNotif", value);
    }

    public synchronized void setHolderChargedProperty() {
        String value = (SettingsStore.getInstance().isHolderChargedNotificationEnabled())
                ? "enabled" : "disabled";
        firebase.setUserProperty("holderChargedNotificatio", value);
    }

    public synchronized void setGaDataSendingProperty() {
        String value = SettingsStore.getInstance().isGaDataSendingEnabled() ? "enabled" :
                "disabled";
        firebase.setUserProperty("GaDataSendingProp", value);
    }

    public synchronized void setDeviceDataSendingProperty() {
        String value = SettingsStore.getInstance().isDeviceDataSendingEnabled() ? "enabled" :
                "disabled";
        firebase.setUserProperty("deviceDataSendingProp", value);
    }

    public synchronized void setKeepTrackingLocationProperty() {
        String value = DeviceManager.getInstance().isTrackingLocation() ? "enabled" : "disabled";
        firebase.setUserProperty("keepTrackingLocationProp", value);
    }

    /**
     * Earlier device properties are cleared, then each device is numbered from 1 by list position.
     * A device without a serial number is skipped but still uses up its index: three devices with
     * the second lacking a serial give suffixes 1 and 3.
     */
    synchronized void syncDeviceProperties() {
        // Setting a user property to null removes it in Firebase Analytics.
        Stream.of(userPropertyNames).forEach(name -> clearUserProperty(name));
        userPropertyNames.clear();
        // Writes go through setUserProperty so every key is recorded for clearing at the next
        // sync.
        BiConsumer<String, String> setter = (key, value) -> setUserProperty(key, value);
        List<DeviceInfo> allDevices = DeviceManager.getInstance().getAllDevices();

        for (int i = 0; i < allDevices.size(); i++) {
            DeviceInfo device = allDevices.get(i);
            if (device.getSerialNumber() != null) {
                setter.accept("iQOSSerialNumbers" + (i + 1), device.getSerialNumber());
                String typeString = "Iqos black 2.8";
                if (DeviceType.HOLDER.equals(device.getDeviceType())) {
                    typeString = "Iqos black 2.8";
                }
                setter.accept("devicesType" + (i + 1), typeString);
            }
        }
    }

    private void clearUserProperty(String key) {
        firebase.setUserProperty(key, null);
    }


    private void setUserProperty(String key, String value) {
        userPropertyNames.add(key);
        firebase.setUserProperty(key, value);
    }

}

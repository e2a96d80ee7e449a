/*
 * Logs the user out and wipes session state. logout and onPositiveClick first ask the server to
 * revoke the notification token. On success the session is cleared at once; on failure or an error
 * response, the Firebase instance ID is deleted on a short-lived background thread and then the
 * session is cleared. Clearing removes credentials, the consumer id, notifications, active charger
 * registrations, the auth token and terms acceptance, then notifies the static LogoutListener.
 * performLogout skips the network step, clears directly and resets analytics user properties.
 */
package com.brarera.iqos.helpers.logout;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brarera.iqos.auth.AuthToken;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.RevokeNotificationTokenRequest;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.PendingChargerRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;

import java.io.IOException;
import java.util.Collections;

public class LogoutManager implements PositiveClickListener {
    /**
     * This is static, so only the listener handed in last is notified. Each two-argument call
     * overwrites it, even with null; the one-argument call keeps it.
     */
    private static LogoutListener logoutListener;
    private final Context context;

    public LogoutManager(Context context) {
        this.context = context;
    }

    public static void logout(Context context) {
        LogoutManager.logout(context, logoutListener);
    }

    /**
     * The listener is stored even when context is null; in that case nothing else happens.
     */
    public static void logout(Context context, LogoutListener listener) {
        LogoutManager.logoutListener = listener;
        if (context != null) {
            new LogoutManager(context).onPositiveClick();
        }
    }

    /**
     * Sets a charger back to OS_PAIRED with registration time zero and saves the change through
     * the repository.
     */
    private static void resetDeviceState(ChargerDevice chargerDevice) {
        chargerDevice.setStatus(DeviceInfo.RegistrationStatus.OS_PAIRED);
        chargerDevice.setRegistrationTime(0L);
        ChargerDeviceRepository.getInstance().updateStatusOf(chargerDevice);
    }

    /**
     * Credentials and the consumer id are cleared before devices and the token, and the listener
     * runs last, so it sees the fully cleared state. When reached through the instance-ID path,
     * this method runs on the background HandlerThread, so the listener is called there as well.
     */
    private void clearSessionData() {
        SettingsStore.getInstance().setCredentials(null, null);
        SettingsStore.getInstance().clearConsumerUuid();
        clearNotifications();
        unpairDevices();
        SettingsStore.getInstance().setAuthToken((AuthToken) null);
        SettingsStore.getInstance().setDeviceRegistered(false);
        SettingsStore.getInstance().registerDevice();
        SettingsStore.getInstance().setTermsAccepted(false);

        if (logoutListener != null) logoutListener.onLogoutFinish();
    }

    /**
     * Local-only logout: no token revocation and no instance-ID deletion. Analytics defaults are
     * reset after the session is cleared.
     */
    public static void performLogout(Context context) {
        if (context != null) {
            LogoutManager logoutManager = new LogoutManager(context);
            logoutManager.clearSessionData();
            logoutManager.flushAnalytics();
        }
    }

    /**
     * Only these three statuses count as a live registration; unpairDevices leaves chargers in any
     * other status as they are.
     */
    private static boolean isActiveRegistration(ChargerDevice chargerDevice) {
        return chargerDevice.getStatus() == DeviceInfo.RegistrationStatus.REGISTERED ||
                chargerDevice.getStatus() == DeviceInfo.RegistrationStatus.REGISTERING ||
                chargerDevice.getStatus() == DeviceInfo.RegistrationStatus.FAILED;
    }

    private void unpairDevices() {
        Stream.of(ChargerDeviceRepository.getInstance().getAll())
                .filter((Predicate<ChargerDevice>) LogoutManager::isActiveRegistration)
                .forEach(LogoutManager::resetDeviceState);
        // Every pending charger is removed, whatever its status.
        PendingChargerRepository.getInstance().clearAll();
    }

    /**
     * Cancels the app's posted notifications and empties the record of which ones were shown.
     */
    private void clearNotifications() {
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) notificationManager.cancelAll();
            AppPreferences.getInstance().setShowedNotifications(Collections.emptySet());
        }
    }

    private void flushAnalytics(){
        AnalyticsTracker.getInstance().setDefaultUserProperties();
    }

    @Override
    public void onPositiveClick() {
        new RevokeNotificationTokenRequest(new BaseCallback() {
            private void deleteId() {
                // Uses a new thread for each call, because deleteInstanceId blocks and so must run
                // off the caller's thread.
                HandlerThread handlerThread = new HandlerThread("Delete Firebase Instance Id");
                if (!handlerThread.isAlive()) {
                    handlerThread.start();
                }

                Handler handler = new Handler(handlerThread.getLooper());
                handler.post(() -> {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // quit stops the looper after this task; the rest of the runnable still
                        // runs on this thread.
                        handlerThread.quit();
                    }
                    // Runs whether or not deleteInstanceId succeeded.
                    clearSessionData();
                });
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                deleteId();
            }

            // A revoked token needs no instance-ID deletion, so the session is cleared directly.
            @Override
            public void onSuccess(String response, int responseCode) {
                super.onSuccess(response, responseCode);
                clearSessionData();
            }

            @Override
            public void onErrorResponse(String message, int responseCode) {
                super.onErrorResponse(message, responseCode);
                deleteId();
            }
        }, context).execute();
    }

    /**
     * Declining the prompt leaves the session untouched.
     */
    @Override
    public void negativeClick() {

    }

    public interface LogoutListener {

        /**
         * Called when preferences and session data were removed from app
         */

        void onLogoutFinish();
    }
}

/*
 * Handles a notification's do-not-show-again action. For the holder-charged action it turns off
 * that notification for the device and in the global settings. For either holder timeout action it
 * turns off the not-charging notification the same way, and it then cancels the shown
 * notification.
 */
package com.brarera.iqos.helpers.broadcastreceivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.notifications.NotificationHelper;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.utils.DeviceManager;

public class DoNotShowNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String intentAction = intent.getStringExtra("EXTRA_INITIAL_ACTION");
        final String deviceAddress = intent.getStringExtra("address");

        // Only the address and one notify flag are set on this object before it is passed to the
        // repository.
        final ChargerDevice device = new ChargerDevice();
        device.setAddress(deviceAddress);

        if (intentAction == null || deviceAddress == null) {
            return;
        }

        switch (intentAction) {
            case "ACTION_HOLDER_CHARGED":
                device.setNotifyHolderCharged(false);
                ChargerDeviceRepository.getInstance().updateNotifyHolderChargedOf(device);
                DeviceManager.getInstance().broadcastDeviceUpdate();
                SettingsStore.getInstance().setHolderChargedNotificationEnabled(false);
                break;
            case "ACTION_HOLDER_CHARGING_TIMEOUT":
            // Both timeout actions fall through to one case, so they clear the same not-charging
            // flag and the same global setting.
            case "ACTION_HOLDER_EJECTED_TIMEOUT":
                device.setNotifyHolderNotCharging(false);
                ChargerDeviceRepository.getInstance().updateNotifyHolderNotChargingOf(device);
                DeviceManager.getInstance().broadcastDeviceUpdate();
                SettingsStore.getInstance().setHolderChargingProblemNotificationEnabled(false);
                break;
            default:
                break;
        }
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Runs for any action, including unknown ones, but not when either extra was missing;
            // the notification is cancelled by NotificationHelper.TAG with id 0.
            notificationManager.cancel(NotificationHelper.TAG, 0);
        }
    }
}

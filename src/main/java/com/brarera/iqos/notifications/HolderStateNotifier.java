/*
 * Sends holder notifications for one charger in two ways: delayed reminders posted to a Handler on
 * a dedicated HandlerThread, and a connector poll on a single-thread scheduled executor.
 * scheduleFirstNotification and scheduleSecondNotification post FirstTask and SecondTask after
 * delays taken from the storage settings' max age and max idle values. startMonitoring reads the
 * device attributes and, for a HOLDER_3_0_SOYUZ product, sets soyuzDetected and polls the
 * connector every two seconds until the executor is shut down. setChargerState supplies the
 * charger state that the poll checks, and soyuzDetected picks which notification
 * notifyStateChanged sends.
 */
package com.brarera.iqos.notifications;

import android.os.Handler;
import android.os.HandlerThread;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.sdk.DeviceSdk;
import com.brarera.iqossdk.sdk.callback.AttributesCallback;
import com.brarera.iqossdk.sdk.callback.ConnectorCallback;
import com.brarera.iqossdk.sdk.scp.model.Frame;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HolderStateNotifier {

    private static final String TAG = "a";

    private FirstTask firstTask;
    private SecondTask secondTask;
    private ScheduledExecutorService executor;
    /**
     * Set in the attributes callback when a HOLDER_3_0_SOYUZ is found, and cleared by
     * setChargerState on UNPLUGGED.
     */
    private boolean soyuzDetected;
    private ChargerDevice holder;
    private final Handler handler;
    /**
     * Starts as UNPLUGGED, so any poll reply shuts the executor down unless setChargerState has
     * reported CHARGING.
     */
    private BatteryEvent.BatteryState chargerState = BatteryEvent.BatteryState.UNPLUGGED;

    /**
     * Delayed tasks run on the new HandlerThread's Looper, not on the caller's thread.
     */
    public HolderStateNotifier(ChargerDevice holder) {
        this.holder = holder;
        HandlerThread worker = new HandlerThread("holderStateNotificationHelper Thread");
        if (!worker.isAlive()) {
            worker.start();
        }
        handler = new Handler(worker.getLooper());
    }

    public void stop() {
        if (executor != null)
            executor.shutdown();
    }


    /**
     * A delay of zero or less posts nothing and leaves any earlier FirstTask pending; otherwise
     * the earlier task is removed, so only one is queued.
     */
    public void scheduleFirstNotification(ChargerDevice holder) {
        long scheduledTime = ConfigManager.getInstance().getStorageSettings().getMaxAgeMs();

        if (scheduledTime > 0) {
            if (firstTask != null) handler.removeCallbacks(firstTask);
            firstTask = new FirstTask(holder);
            handler.postDelayed(firstTask, scheduledTime);
        }
    }

    /**
     * Shuts down any earlier executor, so at most one poll loop runs. The new executor is created
     * even when the driver is null, and in that case it stays idle.
     */
    public void startMonitoring(Connection connection) {

        if (executor != null)
            executor.shutdown();
        executor = Executors.newSingleThreadScheduledExecutor();
        DeviceSdk driver = connection.getDriver();
        if (driver != null) {
            driver.readAttributes(new AttributesCallback() {
                // Skips the read once the executor is shut down or the driver is gone, so ticks
                // queued after a shutdown do nothing.
                private void checkConnector(Connection target) {
                    if (!executor.isShutdown() && target.getDriver() != null) {
                        target.getDriver().readConnectorState(new ConnectorCallback() {

                            @Override
                            public void onConnectorFrame(Frame connectorFrame) {
                                // State 1 sends the one-experience notification and stops polling,
                                // and a state above 1 stops polling without a notification. Lower
                                // states keep polling only while the charger is CHARGING.
                                short state = connectorFrame.getState();
                                if (state == 1) {
                                    if (!executor.isShutdown()) {
                                        NotificationHelper.getInstance().notifyHolderChargedOneExperience(holder);
                                        executor.shutdown();
                                    }
                                } else if (state > 1) {
                                    executor.shutdown();
                                }
                                if (chargerState != BatteryEvent.BatteryState.CHARGING) {
                                    executor.shutdown();
                                }
                            }

                            @Override
                            public void onConnectorNotDetected() {
                                if (chargerState != BatteryEvent.BatteryState.CHARGING) {
                                    executor.shutdown();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAttributesReceived(ScpAttributeList list) {
                    // A temporary HolderDevice turns the attribute list's string form into a
                    // product type; nothing else is read from it.
                    HolderDevice test = new HolderDevice();
                    test.setDeviceSerialNumber(list.toString());
                    if (test.getProductType() == DeviceInfo.ProductType.HOLDER_3_0_SOYUZ) {
                        soyuzDetected = true;

                        // poll the connector state every two seconds
                        executor.scheduleAtFixedRate(() -> checkConnector(connection), 0L, 2L, TimeUnit.SECONDS);
                    }
                }

                @Override
                public void onFailure() {

                }

            });
        }

    }

    /**
     * UNPLUGGED clears soyuzDetected, so notifyStateChanged sends the plain notification until
     * startMonitoring finds the product again.
     */
    public void setChargerState(BatteryEvent.BatteryState chargerState) {
        this.chargerState = chargerState;
        if (chargerState == BatteryEvent.BatteryState.UNPLUGGED)
            soyuzDetected = false;
    }

    /**
     * Removes the FirstTask that was last scheduled; the holder argument is not used.
     */
    public void cancelFirstNotification(ChargerDevice holder) {
        handler.removeCallbacks(firstTask);
    }

    public void scheduleSecondNotification(ChargerDevice holder) {
        long scheduledTime = ConfigManager.getInstance().getStorageSettings().getMaxIdleMs();

        if (scheduledTime > 0) {
            if (secondTask != null) handler.removeCallbacks(secondTask);
            secondTask = new SecondTask(holder);
            handler.postDelayed(secondTask, scheduledTime);
        }
    }

    public void cancelSecondNotification(ChargerDevice holder) {
        handler.removeCallbacks(secondTask);
    }

    public void notifyStateChanged(ChargerDevice holder) {
        if (!soyuzDetected) {
            NotificationHelper.getInstance().notifyHolderCharged(holder);
        } else {
            NotificationHelper.getInstance().notifyHolderChargedTwoExperiences(holder);
        }
    }

    private class FirstTask implements Runnable {
        private ChargerDevice device;

        FirstTask(ChargerDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // Notifies only while the repository still holds a device with this address, then
            // clears any pending post of firstTask.
            if (ChargerDeviceRepository.getInstance().getByAddress(device.getAddress()) != null) {
                NotificationHelper.getInstance().notifyHolderEjectedTimeout(device);
            }
            cancelFirstNotification(device);
        }
    }

    private class SecondTask implements Runnable {
        private ChargerDevice device;

        SecondTask(ChargerDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // Same check as in FirstTask, here for the not-charging reminder.
            if (ChargerDeviceRepository.getInstance().getByAddress(device.getAddress()) != null) {
                NotificationHelper.getInstance().notifyHolderNotCharging(device);
            }
            cancelSecondNotification(device);
        }
    }
}

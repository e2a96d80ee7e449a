/*
 * Application entry point that sets up process-wide services when the process starts, and keeps a
 * static reference to itself plus a foreground flag for other code to read. onCreate runs a fixed
 * sequence: connection callbacks, the self reference, security provider install, an event hub,
 * background pruning of old media files, helper and storage setup, config loading and broadcast
 * receivers. It ends with job and alarm scheduling gated by test mode, feature flags, a stored
 * auth token and the Android version. onTerminate undoes the receiver registrations and releases
 * the helper registry.
 */
package com.brarera.iqos.main.application;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.annimon.stream.Stream;
import com.google.android.gms.security.ProviderInstaller;
import com.brarera.iqos.helpers.BluetoothDeviceHelper;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.broadcastreceivers.ForegroundNotificationClickReceiver;
import com.brarera.iqos.helpers.broadcastreceivers.BluetoothBondReceiver;
import com.brarera.iqos.helpers.broadcastreceivers.ReconnectReceiver;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ConfigTracker;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.lifecycle.HelperRegistry;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.media.MediaCache;
import com.brarera.iqos.helpers.migration.StorageMigrator;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.schedulers.AppStartJobService;
import com.brarera.iqos.helpers.schedulers.DataUploader;
import com.brarera.iqos.helpers.schedulers.RealmCompactionScheduler;
import com.brarera.iqos.helpers.schedulers.alarms.DbCleanerScheduler;
import com.brarera.iqos.helpers.schedulers.alarms.FirmwareCheckScheduler;
import com.brarera.iqos.helpers.schedulers.alarms.NotificationCleanerScheduler;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.events.EventHub;
import com.brarera.iqos.main.analytics.AnalyticsReceiver;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.notifications.NotificationHelper;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.manager.ConnectionCallback;

import java.io.File;

public class IQOSApplication extends MultiDexApplication {

    private static final String LOG_TAG = "IQOSApplication";

    /**
     * Set in onCreate only after ConnectionCallback and DeviceConnectionManager have started, so
     * getInstance() returns null to any code that runs before that point.
     */
    private static IQOSApplication instance;

    /**
     * Process-wide flag changed only through setForeground. It starts false, and onCreate does not
     * touch it.
     */
    private static boolean foreground = false;

    private EventHub eventHub;
    private BroadcastReceiver foregroundClickReceiver;
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver authReceiver;

    public static IQOSApplication getInstance() {
        return instance;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static boolean isForeground() {
        return foreground;
    }

    private void deleteOldFiles() {
        // Runs on a separate thread so the directory scan and the deletes do not block onCreate.
        new Thread() {
            @Override
            public void run() {
                File directory = MediaCache.getMediaStorageDir(IQOSApplication.this);
                // listFiles returns null if the path is not a directory or cannot be read, hence
                // the null check.
                File[] allFiles = directory.listFiles();

                if (allFiles != null) {
                    // files older than 40 days are removed
                    long daysBoundary = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
                    // Deletes files whose last modification is older than the boundary. A failed
                    // delete is ignored.
                    Stream.of(allFiles)
                            .filter(f -> f.lastModified() < daysBoundary)
                            .forEach(File::delete);
                }
            }
        }.start();
    }

    public EventHub getEventBus() {
        return eventHub;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ConnectionCallback.init(this);
        ConnectionCallback.getInstance().start();

        DeviceConnectionManager.getInstance().register();

        instance = this;
        // Add an Async listener to Install the Google Play Services Security Provider
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            // Both callbacks are empty, so success or failure of the install is ignored and
            // startup never waits for it.
            @Override
            public void onProviderInstalled() {
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
            }
        });

        eventHub = new EventHub();

        deleteOldFiles();

        HelperRegistry.init(this);

        NotificationHelper.getInstance(this);

        DeviceManager.getInstance().setContext(this);

        RealmHelper.init(this);
        RealmCompactionScheduler.schedule();

        AnalyticsTracker.initialize(this);

        // DebugLogger is initialised before ConfigManager so that the catch below can log a config
        // failure.
        DebugLogger.init(this);
        new StorageMigrator().run();
        AppPreferences.getInstance().markVersionUpdated();
        ConfigTracker.getInstance().clearRemoved();
        // A config init failure is logged, not rethrown, and the later ConfigManager calls in
        // onCreate still run.
        try {
            ConfigManager.getInstance().init(this);
        } catch (Exception ex) {
            DebugLogger.logException(ex);
        }
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // This receiver exists only on Android O and later. onTerminate checks the same version
        // before unregistering it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foregroundClickReceiver = new ForegroundNotificationClickReceiver();
            registerReceiver(foregroundClickReceiver, new IntentFilter("com.brarera.broadcast.FOREGROUND_NOTIFICATION_CLICK"));
        }
        AnalyticsReceiver.register(this);

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // through that manager reach it.
        IntentFilter f = new IntentFilter("ACTION_NOT_AUTHORISED");
        authReceiver = new ReconnectReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, f);

        HelperRegistry.start();

        RealmHelper.setUserName(null);
        RealmHelper.setConsumptionMaxRecordsInRequest(ConfigManager.getInstance().getMaxRecordsPerRequest());
        RealmHelper.encryptRealm(this);

        // Test builds skip all background upload, cleanup and firmware-check scheduling.
        if (!BuildFlags.isTestMode()) {

            if (ConfigManager.getInstance().getStoreConfig() != null) {
                new DataUploader(getApplicationContext()).scheduleNext();
            }

            new DbCleanerScheduler(getApplicationContext()).schedule();
            new NotificationCleanerScheduler(getApplicationContext()).schedule();

            // Firmware checks are scheduled only when the feature flag is on and an auth token is
            // stored.
            if (ConfigManager.getInstance().isFeatureOn("FIRMWARE_UPDATE_PRESENCE") && SettingsStore.getInstance().hasAuthToken()) {
                new FirmwareCheckScheduler(getApplicationContext()).schedule();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BluetoothBondReceiver.register(this);
            BluetoothDeviceHelper.refreshPairedDevices(this);
        }

        // AppStartJobService is scheduled only on Lollipop or later, and only when an auth token
        // is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (SettingsStore.getInstance().hasAuthToken()) {
                AppStartJobService.schedule(this);
            }
        }

        // Alerts are turned on only for alpha builds.
        DeviceManager.getInstance().setAlerts(BuildFlags.isAlpha());
    }

    @Override
    public void onTerminate() {
        // unregisterReceiver throws if the receiver was never registered, so both platform
        // unregistrations are wrapped and any failure is swallowed.
        try {
            unregisterReceiver(connectivityReceiver);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                unregisterReceiver(foregroundClickReceiver);
            }
        } catch (Exception e) {}
        // The auth receiver is removed through the same LocalBroadcastManager it was registered
        // with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
        HelperRegistry.release(this);
        super.onTerminate();
    }
}

/*
 * Exercises the app's notifications and background services through Robolectric against the
 * BackendServer that WebTestSupport.prepare returns. Push messages are built as messaging intents
 * and delivered by starting RrpFirebaseMessagingService. The posted notifications are found by
 * title in the shadow NotificationManager, and their tap intents are read from the saved pending
 * intents. Other tests drive NotificationHelper with a charger paired through DeviceManager, read
 * the alarms and jobs the application scheduled at start, and run the cleaner, firmware-check and
 * upload work. setUp fetches the server and managers before each test, and the After method clears
 * the session and the static storage flags that would otherwise carry over.
 */
package com.brarera.iqos.main.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.brarera.iqos.MainLooper;
import com.brarera.iqos.helpers.cleaners.DbCleanerService;
import com.brarera.iqos.helpers.cleaners.NotificationCleanerService;
import com.brarera.iqos.helpers.firmware.FirmwareCheckService;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.schedulers.AppStartJobService;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.helpers.webservices.WebTestSupport.Result;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.notifications.NotificationHelper;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.ChargerLifeDataRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.objects.ChargerLifeDataObject;
import com.brarera.iqos.reader.storage.objects.ChargerObject;
import com.brarera.iqos.reader.storage.objects.ErrorObject;
import com.brarera.iqos.reader.storage.StorageFlags;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Notifications and background work as the app starts, schedules and receives
 * them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The address under which the paired charger is added and later looked up again in the
     * repository.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private BackendServer server;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = WebTestSupport.prepare();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The settings store keeps the session in memory and the storage flags are static: both
     * outlive a test, and the application's upload loop keeps running.
     */
    @After
    public void signOutAndLeaveNothingToUpload() {
        SettingsStore.getInstance().setCredentials(null, null);
        SettingsStore.getInstance().setAuthToken(null);
        StorageFlags.setReady(false);
        StorageFlags.setBlocked(false);
        StorageFlags.setPending(false);
        StorageFlags.setPaused(false);
        StorageFlags.setDirty(false);
    }

    private void signIn() throws Exception {
        // With credentials stored first, the terms request ends with a stored session token, as
        // the assertion checks.
        SettingsStore.getInstance().setCredentials("ann@example.com", "secret");
        Result terms = new Result();
        new ConsumerTermsRequest(terms, app).execute();
        assertEquals(200, terms.await().code);
        assertTrue(SettingsStore.getInstance().hasAuthToken());
    }

    private static String sendTs(long millisAgo) {
        // Formats the current time minus millisAgo as a local timestamp with no zone suffix;
        // Locale.US keeps the digits ASCII. Passing TimeUnit.DAYS.toMillis(6) dates a message six
        // days back, which the cleaner test relies on.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date(System.currentTimeMillis() - millisAgo));
    }

    private static Intent push(String actionType, String link, String sendTs) {
        // The title embeds the action type, so each test can find its notification by title alone.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("NotificationTitle", "Title " + actionType)
                .putExtra("NotificationBody", "Body")
                .putExtra("ActionTypeCode", actionType)
                .putExtra("ActionLink", link);
        // A null sendTs leaves out the SendTS extra entirely, which the first test uses for a
        // message that must not be posted.
        return sendTs == null ? intent : intent.putExtra("SendTS", sendTs);
    }

    private void deliver(Intent intent) {
        // Creating the service and sending it one start command hands it the intent, in the same
        // way as a delivery.
        Robolectric.buildService(RrpFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private Notification posted(String title) {
        // A linear scan over every posted notification that returns the first one whose title
        // extra equals the given title, or null if none matches.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    private static Intent opened(Notification notification) {
        // A pending intent can wrap several activity intents. The last one is the activity on top,
        // the screen that the tap actually shows.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * The charger is added through DeviceManager and then read back from the repository, so later
     * checks see its stored state. The serial number is what the storage-error and upload checks
     * match on.
     */
    private static ChargerDevice pairedCharger(String address) {
        ChargerDevice charger = new ChargerDevice();
        charger.setAddress(address);
        charger.setDeviceSerialNumber("0A002800470000C1234");
        charger.setName("My charger");
        DeviceManager.getInstance().addCharger(charger);
        return ChargerDeviceRepository.getInstance().getByAddress(address);
    }

    @Test
    public void pushMessagesEndInTheNotificationOfTheirActionType() throws Exception {
        deliver(push("url", "example.com/offer", sendTs(0)));
        deliver(push("url_in_app", "http://example.com/in-app", sendTs(0)));
        deliver(push("section_link", "DEVICE_LIST", sendTs(0)));
        deliver(push("other", null, sendTs(0)));
        // Without a parsable send time, or an sso link without a session, nothing is posted.
        deliver(push("section_link", "DEVICE_LIST", null));
        deliver(push("sso_link_in_app", "http://example.com/sso", sendTs(0)));
        // Four messages have a parsable send time and a supported case. The two without a send
        // time or without a session are dropped, so the count is 4 both on screen and in the
        // stored list of shown notifications.
        assertEquals(4, shadowOf(notifications).size());
        assertEquals(4, AppPreferences.getInstance().getShowedNotifications().size());

        Intent url = opened(posted("Title url"));
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://example.com/offer", url.getDataString());
        Intent inApp = opened(posted("Title url_in_app"));
        // In-app links open the shell on its browser section, with the link passed as an extra.
        assertEquals(GlobalActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("BROWSER_WEB_VIEW", inApp.getStringExtra("section"));
        assertEquals("http://example.com/in-app", inApp.getStringExtra("extra.url"));
        assertEquals("DEVICE_LIST", opened(posted("Title section_link")).getStringExtra("section"));
        // An unknown action type opens the shell with no section.
        Intent other = opened(posted("Title other"));
        assertEquals(GlobalActivity.class.getName(), other.getComponent().getClassName());
        assertNull(other.getStringExtra("section"));
    }

    @Test
    public void anSsoLinkOpensTheCampaignUrlTheBackendMadeForTheSignedInUser() throws Exception {
        // sso_link needs a session, unlike the earlier sso_link_in_app push, which was dropped
        // without one.
        signIn();
        // With a package of that name installed, the campaign intent is addressed to it, as the
        // getPackage assertion checks.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.android.chrome"));
        deliver(push("sso_link", "summer", sendTs(0)));
        // The campaign URL comes from a backend exchange, so the notification is posted
        // asynchronously.
        MainLooper.waitFor(() -> posted("Title sso_link") != null, 10000);
        Intent campaign = opened(posted("Title sso_link"));
        assertEquals("com.android.chrome", campaign.getPackage());
        // The URL starts with the server base, the campaign path taken from the push link and a
        // session parameter, and it also carries a deeplink utm source.
        assertTrue(campaign.getDataString().startsWith(server.getBaseUrl() + "campaign/summer?session="));
        assertTrue(campaign.getDataString().contains("utm_source=deeplink"));
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        // The minimal PackageInfo that the shadow package manager takes: the name is set on both
        // the info and its application info.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void aNewPushTokenIsRegisteredOnlyOnceTermsAreAccepted() throws Exception {
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t");
        // With the terms not accepted, the new token is ignored: a second of idle time passes and
        // no registration reaches the server.
        SettingsStore.getInstance().setTermsAccepted(false);
        deliver(newToken);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, server.countRequests("/RegisterMobileDevice"));

        SettingsStore.getInstance().setTermsAccepted(true);
        deliver(newToken);
        MainLooper.waitFor(() -> SettingsStore.getInstance().isDeviceRegistered(), 10000);
        // The token registered as the NotificationToken query parameter is compared with the one
        // the Firebase instance id returns.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, server.lastRequest("/RegisterMobileDevice").query.get("NotificationToken"));
    }

    @Test
    public void lowBatteryIsNotifiedOncePerBoundary() throws Exception {
        ChargerDevice charger = pairedCharger(ADDRESS);
        // The levels the connection manager hands on from the charger's battery notifications.
        for (int level : new int[]{80, 20, 20, 5, 0}) {
            NotificationHelper.getInstance(app).onBatteryLevelChanged(charger, level);
        }
        assertEquals(2, shadowOf(notifications).size());
        assertNotNull(posted("My charger: battery low"));
    }

    @Test
    public void errorAndHolderNotificationsAndTheDoNotShowAgainAction() throws Exception {
        ChargerDevice charger = pairedCharger(ADDRESS);
        NotificationHelper helper = NotificationHelper.getInstance(app);
        // Plugged in with no stored storage error, nothing is posted; one error reaches the configured limit.
        helper.checkStorageErrors(charger.getSerialNumber());
        assertEquals(0, shadowOf(notifications).size());
        // The error is linked to a charger object with the same serial number, which is how
        // checkStorageErrors finds it for this charger.
        ErrorObject storageError = new ErrorObject();
        storageError.setChargerError(-1);
        storageError.setChargerObject(new ChargerObject());
        storageError.getChargerObject().setSerialNumber(charger.getSerialNumber());
        // The error is stored in its own Realm transaction and the instance is closed, so the
        // helper's next check reads a committed row.
        io.realm.Realm realm = new RealmHelper().realm;
        realm.executeTransaction(r -> r.copyToRealm(storageError));
        realm.close();
        helper.checkStorageErrors(charger.getSerialNumber());
        // The error-log notification opens the device errors section.
        assertEquals("DEVICE_ERRORS", opened(shadowOf(notifications).getAllNotifications().get(0)).getStringExtra("section"));
        assertNotNull(posted("My charger: error log"));

        helper.notifyHolderNotCharging(charger);
        // Holder notifications share the tag and id 0, so each one replaces the one before.
        Notification notCharging = shadowOf(notifications).getNotification(NotificationHelper.TAG, 0);
        assertEquals("Holder not charging", notCharging.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, notCharging.actions.length);
        assertEquals(GlobalActivity.class.getName(), opened(notCharging).getComponent().getClassName());

        helper.notifyHolderCharged(charger);
        Notification charged = shadowOf(notifications).getNotification(NotificationHelper.TAG, 0);
        // Firing the first action of the charged notification, then idling, lets its handling run
        // on the main looper.
        charged.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The action cancels the notification and turns off the holder-charged flag, both on the
        // stored charger and in the settings store. The not-charging flag stays on.
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.TAG, 0));
        assertFalse(ChargerDeviceRepository.getInstance().getByAddress(ADDRESS).isNotifyHolderCharged());
        assertTrue(ChargerDeviceRepository.getInstance().getByAddress(ADDRESS).isNotifyHolderNotCharging());
        assertFalse(SettingsStore.getInstance().isHolderChargedNotificationEnabled());

        // After opting out, a holder-charged call posts nothing, while not-charging still posts.
        helper.notifyHolderCharged(charger);
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.TAG, 0));
        helper.notifyHolderNotCharging(charger);
        assertNotNull(shadowOf(notifications).getNotification(NotificationHelper.TAG, 0));
    }

    @Test
    public void aTapOnTheForegroundNotificationWaitsForTheTermsThenOpensItsSettings() {
        // Before the terms are accepted, the click broadcast starts no activity.
        app.sendBroadcast(new Intent("com.brarera.broadcast.FOREGROUND_NOTIFICATION_CLICK"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        SettingsStore.getInstance().setTermsAccepted(true);
        app.sendBroadcast(new Intent("com.brarera.broadcast.FOREGROUND_NOTIFICATION_CLICK"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // With the terms accepted, the same broadcast opens the system notification settings for
        // this package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void unsynchronisedDeviceDataReachesTheServerOnlyWithTheConsent() throws Exception {
        // The loop IQOSApplication started runs every 10 s; without the consent it sends nothing.
        SettingsStore.getInstance().setDeviceDataSendingEnabled(false);
        signIn();
        SettingsStore.getInstance().setTermsAccepted(true);
        ChargerDevice charger = pairedCharger(ADDRESS);
        assertTrue(ChargerLifeDataRepository.getInstance().recordLifeData(statistics(), charger));
        StorageFlags.setPaused(true);
        // A real-thread sleep of 11 s is longer than one 10 s loop period, so the loop gets a pass
        // while the consent is off.
        Thread.sleep(11000);
        assertTrue(server.uploads().isEmpty());

        SettingsStore.getInstance().setDeviceDataSendingEnabled(true);
        // Once the consent is on, a later loop pass uploads. The first upload is of the usage kind
        // and includes the charger's serial number.
        MainLooper.waitFor(() -> !server.uploads().isEmpty(), 15000);
        BackendServer.Upload upload = server.uploads().get(0);
        assertEquals("usage", upload.kind);
        assertTrue(upload.entries.toString().contains(charger.getSerialNumber()));
        // The test then waits until the repository reports no unsynced life-data JSON left.
        MainLooper.waitFor(() -> ChargerLifeDataRepository.getInstance().collectUnsyncedJson(ChargerLifeDataObject.class,
                "u", "1", false, "S", new ArrayList<>()).isEmpty(), 5000);
    }

    private static ChargerStatistics statistics() {
        // Fixed statistics with timestamp 1000, count 4 and total 30, which recordLifeData stores,
        // as the assertion above checks.
        return new ChargerStatistics() {
            @Override
            public long getTimestamp() {
                return 1000L;
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public int getTotal() {
                return 30;
            }
        };
    }

    /** The intent of the daily alarm that starts the given service, or null. */
    private Intent dailyAlarm(Class<?> service) {
        // Walks every alarm set on the shadow AlarmManager. An alarm matches when it repeats daily
        // and its pending intent targets the given service class.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms set with a listener instead of a pending intent have no operation and are
            // skipped.
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (alarm.interval == AlarmManager.INTERVAL_DAY && intent != null
                    && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void theAppSchedulesItsDailyCleanersAndWithASessionItsStartJob() throws Exception {
        assertNotNull(dailyAlarm(DbCleanerService.class));
        assertNotNull(dailyAlarm(NotificationCleanerService.class));
        // The firmware check needs the FIRMWARE_UPDATE_PRESENCE feature, which this configuration leaves off.
        assertNull(dailyAlarm(FirmwareCheckService.class));

        // The next start of the process, now with a session.
        signIn();
        ((IQOSApplication) app).onCreate();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job must be the start job: periodic every hour and requiring the
        // device to be idle.
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(AppStartJobService.class.getName(), job.getService().getClassName());
        assertEquals(TimeUnit.HOURS.toMillis(1), job.getIntervalMillis());
        assertTrue(job.isRequireDeviceIdle());
    }

    @Test
    public void theNotificationCleanerRemovesPushNotificationsOlderThanFiveDays() {
        // Sent six and four days ago, one on each side of the five-day limit.
        deliver(push("url", "example.com/old", sendTs(TimeUnit.DAYS.toMillis(6))));
        deliver(push("url", "example.com/new", sendTs(TimeUnit.DAYS.toMillis(4))));
        assertEquals(2, shadowOf(notifications).size());

        // The daily alarm IQOSApplication set goes off.
        Robolectric.buildService(NotificationCleanerService.class, dailyAlarm(NotificationCleanerService.class))
                .create().startCommand(0, 1);
        // The service is started with the alarm's own intent. Its cleanup finishes asynchronously,
        // so the test waits until the stored list drops to one entry.
        MainLooper.waitFor(() -> AppPreferences.getInstance().getShowedNotifications().size() == 1, 5000);
        assertEquals(1, shadowOf(notifications).size());
        // The remaining notification is the one from four days ago.
        assertEquals("http://example.com/new", opened(shadowOf(notifications).getAllNotifications().get(0)).getDataString());
    }

    @Test
    public void theFirmwareCheckAsksTheBackendForEveryPairedCharger() throws Exception {
        signIn();
        ChargerDevice charger = pairedCharger(ADDRESS);
        // The stored software revision gives the firmware check a version to send for this
        // charger.
        charger.setSoftwareRevision("1.0.0");
        ChargerDeviceRepository.getInstance().updateSoftwareRevisionOf(charger);
        // The count is read after pairing, so it includes this charger.
        int chargers = DeviceManager.getInstance().getChargers().size();
        Robolectric.buildService(FirmwareCheckService.class, new Intent(app, FirmwareCheckService.class))
                .create().startCommand(0, 1);
        // The test expects at least one gateway request per charger, and then a positive update
        // count for this charger once the answer is processed.
        MainLooper.waitFor(() -> server.countRequests("/FirmwareUpdateGateway") >= chargers, 10000);
        MainLooper.waitFor(() -> DeviceManager.getInstance().getChargerUpdateCount(charger) > 0, 5000);
    }
}

/*
 * Checks the app's start in Robolectric, with one BackendServer started for the class and reset
 * before each test. It covers the application bootstrap, the splash screen's installer, version
 * and configuration checks, update popups, configured links, the shell's back stack, the offline
 * popup, analytics consent and the configuration refresh. Tests build the activities they need and
 * read results from the intents those activities started, from dialogs through ShadowDialog, from
 * back-stack entry names and from the server's request counts. Run in name order,
 * withTheShellShownTheConfigurationIsRefreshedAndTheAppRestartsWhenItChanged comes last.
 */
package com.brarera.iqos.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.brarera.iqos.MainLooper;
import com.brarera.iqos.Tap;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.download.UpdateManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.activities.SimpleActivity;
import com.brarera.iqos.main.activities.SplashScreenActivity;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.activities.pre_sign_up.PreSignUpActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.main.fragments.InvalidSectionFragment;
import com.brarera.store.PMIAPPM05578.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The program's start through the app's own classes, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a refresh leaves the update queue running: the start tests come first
public class StartJobsTest {

    /**
     * Static so that one server serves every test in the class; setUp resets it, so each test's
     * request counts start from zero.
     */
    private static BackendServer server;
    private Application app;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
    }

    @Before
    public void setUp() {
        server.reset();
        // Default versions under which the splash goes on without stopping at an update popup;
        // startWithUpdate raises them.
        server.setAppVersions("3.9.1", "1.0.0");
        app = RuntimeEnvironment.getApplication();
    }

    private static void waitFor(BooleanSupplier done) {
        MainLooper.waitFor(done, 20000);
    }

    private void installedFromStore() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /**
     * Single-entry map in the form handleClick takes, where the key chooses a screen, a web page
     * or the dialer.
     */
    private static Map<String, Object> link(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * SimpleActivity on the not-found section, used as a host activity for tests that need one.
     */
    private SimpleActivity simpleScreen() {
        Intent intent = new Intent(app, SimpleActivity.class).putExtra("section_link", "SECTION_NOT_FOUND");
        return Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
    }

    /**
     * Name of the newest back-stack entry; with an empty back stack the index is -1 and the lookup
     * fails.
     */
    private static String topScreen(FragmentManager fragments) {
        return fragments.getBackStackEntryAt(fragments.getBackStackEntryCount() - 1).getName();
    }

    @Test
    public void bootstrapLoadsTheEmbeddedConfigurationAndSharesOneEventHub() {
        IQOSApplication application = (IQOSApplication) app;
        // The Robolectric application is the app's singleton.
        assertSame(application, IQOSApplication.getInstance());
        // The configuration is ready at bootstrap, without a request, and it gives English texts.
        assertTrue(ConfigManager.getInstance().isConfigReady());
        assertEquals("My devices", ConfigManager.getInstance().getText("BOTTOM_NAVIGATION_MENU_DEVICES"));
        List<Object> seen = new ArrayList<>();
        // One post reaches the subscriber exactly once.
        application.getEventBus().observe().subscribe(seen::add);
        application.getEventBus().post("posted");
        assertEquals(1, seen.size());
    }

    /**
     * Thrown from the security manager in place of exiting the JVM, carrying the exit status for
     * the assertion; as a SecurityException it is unchecked.
     */
    private static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @Test
    public void notInstalledFromTheStoreShowsThePopupAndExits() {
        // The installer is not set here, so the splash shows the unverified-source popup.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(popup);
        assertEquals(app.getString(R.string.unverified_source_popup_message),
                shadowOf(popup).getMessage().toString());

        SecurityManager previous = System.getSecurityManager();
        // Allows every permission but turns System.exit into ExitCalled, so the test process
        // survives; the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            Tap.tap(popup.getButton(DialogInterface.BUTTON_NEGATIVE));
            shadowOf(Looper.getMainLooper()).idle();
            // Reaching this line means exit was never called.
            fail("the app must exit");
        } catch (ExitCalled exit) {
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(previous);
        }
        // The splash finishes with exit status 0 and starts no other screen.
        assertTrue(splash.isFinishing());
        assertNull(started(splash));
    }

    @Test
    public void aFreshInstallFromTheStoreGoesOnToTheSoftGate() {
        installedFromStore();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits until the splash starts a screen, since it first fetches the meta configuration.
        waitFor(() -> started(splash) != null);
        assertEquals(PreSignUpActivity.class.getName(), started(splash));
        // The meta configuration was fetched before the gate opened.
        assertTrue(ConfigManager.getInstance().hasMetaConfig());
    }

    @Test
    public void withCountryAndLanguageTheSplashFetchesThePackageAndTermsAndOpensTheShell() {
        installedFromStore();
        // Gate already passed and country and language chosen, so the splash heads for the shell.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SHOULD_SHOW_SOFT_GATE_KEY", false).commit();
        SettingsStore.getInstance().setSelectedCountryIso("GB");
        SettingsStore.getInstance().setLanguage("en");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> started(splash) != null);
        assertEquals(GlobalActivity.class.getName(), started(splash));
        // A positive last online config time shows that the package was fetched.
        assertTrue(SettingsStore.getInstance().getLastOnlineConfigTime() > 0);
        assertNotNull(SettingsStore.getInstance().getTermsResponse());
    }

    /** Starts from the store with the backend offering these versions, up to the update popup with its title and text. */
    private ActivityController<SplashScreenActivity> startWithUpdate(String latest, String critical) {
        installedFromStore();
        server.setAppVersions(latest, critical);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Waits until the update popup is showing, after the version request has been answered.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Update available", Tap.text(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
        assertEquals("A new version of the app is available.", Tap.text(ShadowDialog.getLatestDialog().findViewById(R.id.description)));
        return splash;
    }

    @Test
    public void aCriticalUpdateStopsTheStartAtTheDownloadOffer() {
        // Critical version equal to the latest makes the update mandatory.
        ActivityController<SplashScreenActivity> controller = startWithUpdate("9.9.9", "9.9.9");
        SplashScreenActivity splash = controller.get();
        Dialog popup = ShadowDialog.getLatestDialog();
        // No positive button: the only choice is Download.
        assertEquals(View.GONE, popup.findViewById(R.id.positive).getVisibility());
        assertEquals("Download", Tap.text(popup.findViewById(R.id.negative)));
        Tap.tap(popup.findViewById(R.id.negative));
        // Taking the download intent consumes it, so started() below sees only a screen started
        // afterwards.
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link is built from the server's base URL.
        assertTrue(download.getDataString().startsWith(server.getBaseUrl() + "files/app/latest.apk"));
        // Five seconds of looper time show that the start does not go on by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(started(splash));
        assertEquals(1, server.countRequests("/ApplicationLatestVersion"));

        // Come back from the download, the splash checks the version once more and again offers
        // only the download.
        controller.pause().resume();
        // Waits for a new popup rather than the first one, which is still referenced.
        waitFor(() -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.positive).getVisibility());
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.negative));
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The version was requested again on the return.
        assertEquals(2, server.countRequests("/ApplicationLatestVersion"));
        assertNull(started(splash));
    }

    @Test
    public void anOptionalUpdateCanBePutOffAndTheStartGoesOn() {
        SplashScreenActivity splash = startWithUpdate("9.9.9", "1.0.0").get();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Download", Tap.text(popup.findViewById(R.id.positive)));
        assertEquals("Later", Tap.text(popup.findViewById(R.id.negative)));
        // Later dismisses the popup and the start goes on to the gate.
        Tap.tap(popup.findViewById(R.id.negative));
        waitFor(() -> started(splash) != null);
        assertEquals(PreSignUpActivity.class.getName(), started(splash));
    }

    @Test
    public void configuredLinksOpenScreensWebPagesAndTheDialer() {
        SimpleActivity host = simpleScreen();
        ConfigManager config = ConfigManager.getInstance();

        // A section_link key opens a SimpleActivity carrying the same section.
        config.handleClick(host, link("section_link", "SUPPORT_APP"), null);
        Intent screen = shadowOf(host).getNextStartedActivity();
        assertEquals(SimpleActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("SUPPORT_APP", screen.getStringExtra("section_link"));

        // A url key opens a VIEW intent with the address as its data.
        config.handleClick(host, link("url", "https://example.org/page"), null);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.org/page", page.getDataString());

        // A phone number becomes a tel: URI for the dialer, which dials without calling.
        config.handleClick(host, link("phone", "+441234567"), null);
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+441234567", dial.getDataString());
    }

    @Test
    public void theShellOpensItsStartScreenMenuAndBackStack() {
        SettingsStore.getInstance().setLanguage("en");
        // Built without an intent, the shell opens DEVICE_LIST as its first back-stack entry.
        GlobalActivity shell = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = shell.getSupportFragmentManager();
        assertEquals("DEVICE_LIST", topScreen(fragments));
        // The navigation menu has six entries.
        assertEquals(6, ((ListView) shell.findViewById(R.id.navigation_list)).getAdapter().getCount());

        shell.navigateTo("SECTION_NOT_FOUND", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SECTION_NOT_FOUND", topScreen(fragments));
        // Back pops the opened section, leaving DEVICE_LIST on top.
        shell.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DEVICE_LIST", topScreen(fragments));
    }

    @Test
    public void theShellOpensTheSectionANotificationNames() {
        // The section extra, as a notification would carry it, opens that screen on start.
        Intent intent = new Intent(app, GlobalActivity.class).putExtra("section", "SECTION_NOT_FOUND");
        GlobalActivity shell = Robolectric.buildActivity(GlobalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SECTION_NOT_FOUND", topScreen(shell.getSupportFragmentManager()));
    }

    @Test
    public void simpleActivityShowsTheScreenItIsGiven() {
        SimpleActivity simple = simpleScreen();
        // The section_link extra picks the fragment placed in the holder; the not-found section
        // gives InvalidSectionFragment.
        assertTrue(simple.getSupportFragmentManager().findFragmentById(R.id.holder) instanceof InvalidSectionFragment);
    }

    @Test
    public void aLastingLossOfConnectionShowsTheOfflinePopup() {
        simpleScreen();
        // Reports a lost connection to the app.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // After one second the receiver still reports connected, and by four seconds it reports
        // the loss and shows the popup, so shorter drops raise nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ConnectivityReceiver.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ConnectivityReceiver.isConnected());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // the connection is kept in static state: give it back for the tests that follow
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the analytics log lines for the probe event in the log Robolectric captures.
     */
    private static long probes() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("event probe")).count();
    }

    @Test
    public void analyticsEventsAreSentOnlyWithConsent() {
        simpleScreen();
        SettingsStore.getInstance().setGaDataSendingEnabled(false);
        // With consent off the event is not logged.
        AnalyticsTracker.getInstance().logEvent("probe", null);
        assertEquals(0, probes());
        SettingsStore.getInstance().setGaDataSendingEnabled(true);
        AnalyticsTracker.getInstance().logEvent("probe", null);
        // Once consent is turned back on, the same call logs exactly one event.
        assertEquals(1, probes());
    }

    @Test
    public void withTheShellShownTheConfigurationIsRefreshedAndTheAppRestartsWhenItChanged() {
        SettingsStore.getInstance().setLanguage("en");
        // A check time of 0 makes the meta configuration check due.
        SettingsStore.getInstance().setLastOnlineMetaConfigCheckTime(0);
        // The screen before goes away as the shell comes up, as the splash screen does.
        ActivityController<SimpleActivity> before = Robolectric.buildActivity(SimpleActivity.class,
                new Intent(app, SimpleActivity.class).putExtra("section_link", "SECTION_NOT_FOUND")).setup().pause();
        // The shell comes up while the screen before it is still paused.
        ActivityController<GlobalActivity> shell = Robolectric.buildActivity(GlobalActivity.class).setup();
        before.stop().destroy();
        // A changed configuration makes the shell start the splash again.
        waitFor(() -> started(shell.get()) != null);
        assertEquals(SplashScreenActivity.class.getName(), started(shell.get()));
        // The refresh sent exactly one meta configuration request.
        assertEquals(1, server.countRequests("/meta_configuration.json"));
        // Left and come back to, the shell refreshes again once the check has expired.
        SettingsStore.getInstance().setLastOnlineMetaConfigCheckTime(0);
        // A full cycle through pause, stop and back to resume makes the shell check again.
        shell.pause().stop().restart().start().resume();
        waitFor(() -> server.countRequests("/meta_configuration.json") == 2);
    }
}

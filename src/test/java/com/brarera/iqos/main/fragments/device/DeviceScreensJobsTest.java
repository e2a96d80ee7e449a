/*
 * Robolectric tests that drive the device screens through the real GlobalActivity shell. Storage
 * is Realm, cleared for each test. The backend is the BackendServer that WebTestSupport.prepare
 * returns, and a SimulatedDevice answers over BLE. charger and registered store devices through
 * DeviceManager. connected installs a simulated device at a fresh address, binds a real BLEService
 * into the application, and waits until DeviceConnectionManager reports the charger ready. open
 * navigates the shell to a screen key with the device as its argument. until advances the main
 * looper's clock while background threads run in real time. Each test then checks what the screen,
 * the simulated device, storage or the server ends up with.
 */
package com.brarera.iqos.main.fragments.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import com.brarera.iqos.Tap;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.helpers.webservices.token.LoginTokenRequest;
import com.brarera.iqos.helpers.webservices.token.TokenRequestManager;
import com.brarera.iqos.helpers.webservices.token.TokenResponseHandler;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.contactus.ContactUsFragment;
import com.brarera.iqos.main.fragments.device.list.DeviceListFragment;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.ble.service.BLEService;
import com.brarera.iqossdk.connection.manager.ConnectionCallback;
import com.brarera.store.PMIAPPM05578.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v7.widget.SwitchCompat;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.main.fragments.device.system.DeviceSystemFragment;
import com.brarera.iqos.main.fragments.cleaning.CleaningFragment;
import com.brarera.iqos.main.fragments.device.about.DeviceAboutFragment;
import com.brarera.iqos.main.fragments.device.detail.DeviceDetailFragment;
import com.brarera.iqos.main.fragments.finddevice.FindDeviceFragment;
import com.brarera.iqos.main.fragments.firmwarecheck.FirmwareCheckFragment;
import com.brarera.iqos.main.fragments.coachmark.CoachmarkFragment;
import com.brarera.iqos.main.fragments.firmwarecheck.FirmwareCheckTask;
import com.brarera.iqos.main.fragments.firmwareinstall.FirmwareInstallFragment;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.connection.ble.BleConnectionTest;
import com.brarera.iqossdk.connection.ble.SimulatedDevice;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.brarera.iqos.reader.storage.charger.ErrorLogItemRepository;
import com.brarera.iqos.reader.storage.charger.ExperienceDao;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.objects.ExperienceObject;
import java.util.Collections;
import java.util.List;
import android.view.View;
import android.widget.TextView;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.main.fragments.addevicesplash.AddDeviceSplashFragment;
import com.brarera.iqos.main.fragments.browser.BrowserFragment;
import com.brarera.iqos.main.fragments.device.connectedcare.inbox.InboxFragment;
import com.brarera.iqos.main.fragments.device.connectedcare.ConnectedCareFragment;
import com.brarera.iqos.main.fragments.device.errors.ErrorsFragment;
import com.brarera.iqos.main.fragments.device.registration.RegistrationFragment;
import com.brarera.iqos.main.fragments.device.rename.RenameFragment;
import com.brarera.iqos.main.fragments.support.faqanswer.FaqAnswerFragment;
import com.brarera.iqos.main.fragments.whatsnew.WhatsNewFragment;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;
import com.brarera.iqos.reader.storage.objects.ErrorLogObject;
import com.obdefen.support.configurable.views.ConfigurableEditText;
import java.lang.reflect.Field;
import java.io.IOException;

import com.brarera.iqos.Tap;

import backend.BackendServer;

/**
 * The device screens, live status and the device reader through
 * the app's shell, its storage, the simulated device and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensJobsTest {

    /**
     * Returned by WebTestSupport.prepare; tests add products and firmware to it and count the
     * requests it receives.
     */
    private BackendServer server;
    /**
     * Read from Robolectric in setUp; used for storage, services and the system managers.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database is initialized and then emptied, so no charger, error or usage record from
        // an earlier test remains.
        RealmHelper.init(app);
        RealmHelper.clearDB();
        // A token request an earlier test left in flight would hold every later request in its queue.
        Field pending = TokenRequestManager.class.getDeclaredField("instance");
        // setAccessible lets the test write the static field whatever its declared access; nulling
        // it leaves no earlier manager instance to be reused.
        pending.setAccessible(true);
        pending.set(null, null);
        server = WebTestSupport.prepare();
        // GB and English are set explicitly, because the tests compare English texts such as "Not
        // connected" and English help URLs.
        SettingsStore.getInstance().setSelectedCountryIso("GB");
        SettingsStore.getInstance().setLanguage("en");
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; the clock does not advance, unlike
        // settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 2.4 Plus charger and holder (serials carry platform and product ids) stored as paired. */
    private static ChargerDevice charger(String address, int number, String name) {
        // Built as a paired but unregistered charger; a device number of 0x13 gives the serial
        // "C00023004300130".
        ChargerDevice charger = new ChargerDevice();
        charger.setAddress(address);
        charger.setDeviceNumber(number);
        // The serial is the fixed prefix, the number as four uppercase hex digits, and a trailing
        // "0".
        charger.setDeviceSerialNumber(String.format("C000230043%04X0", number));
        charger.setName(name);
        charger.setStatus(DeviceInfo.RegistrationStatus.UNREGISTERED);
        // The holder serial follows the same pattern with its own prefix, and its device number is
        // 1000 plus the charger's, so 0x13 (19) gives 1019.
        HolderDevice holder = new HolderDevice(String.format("A000180044%04X0", number), 1000 + number);
        holder.setStatus(DeviceInfo.RegistrationStatus.UNREGISTERED);
        charger.setHolderDevice(holder);
        // The charger is stored through DeviceManager, so the shell's device list and the
        // repositories find it.
        DeviceManager.getInstance().addCharger(charger);
        return charger;
    }


    /** A paired device that the simulated charger answers for, connected through the BLE service. */
    private SimulatedDevice connected(ChargerDevice[] out) throws Exception {
        // With a no-op preparation, the simulated device keeps its defaults, such as the 80%
        // battery the detail test expects.
        return connected(out, sim -> { });
    }

    /** The same, with the simulated device prepared before the service connects it. */
    private SimulatedDevice connected(ChargerDevice[] out, Consumer<SimulatedDevice> prepare) throws Exception {
        // A fresh address for each call keeps this test's simulated device apart from any other
        // registered by earlier tests.
        String address = BleConnectionTest.nextAddress();
        SimulatedDevice sim = SimulatedDevice.install(app, address, true);
        ChargerDevice charger = charger(address, 7, "Mine");
        // The simulated device reports the stored serials, so what it answers on connection
        // matches the stored charger.
        sim.chargerSerial = charger.getSerialNumber();
        sim.holderSerial = charger.getHolderDevice().getSerialNumber();
        // The method returns the simulated device, so the stored charger is handed back through
        // the one-element array.
        out[0] = charger;
        // Runs before the service exists, so usage records, error logs or status flags set here
        // are already there when the app first reads the device.
        prepare.accept(sim);
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        // Robolectric answers any bindService call for BLEService with this instance's binder, so
        // the app talks to the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
        ConnectionCallback.getInstance().start();
        BleConnectionTest.awaitReady(address);
        // BLE readiness alone is not enough: the test also waits until the app's own connection
        // for this charger reaches the ready-to-use state.
        until(() -> {
            Connection c = DeviceConnectionManager.getInstance().getConnection(charger);
            return c != null && c.getState() == ConnectionState.STATE_READY_TO_USE;
        });
        return sim;
    }

    private static void settle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due,
        // such as delayed posts and animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's clock run until the condition holds (at most 20 s of it). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 80 rounds of 250 ms of app time, 20 s in all; the 100 ms of real sleep lets the
        // BLE and HTTP threads deliver their results.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) {
            settle(250);
            Thread.sleep(100);
        }
        // Checked once more after the loop, so a condition still false after 20 s fails here as an
        // assertion.
        assertTrue(condition.getAsBoolean());
    }


    /**
     * The account that signIn logs in as and that the backend holds products for.
     */
    private static final String USER = "ann@example.com";

    /** Signs in as the sign-in screen does: a password login whose user token is stored with the credentials. */
    private void signIn() throws InterruptedException {
        SettingsStore.getInstance().setCredentials(USER, "secret");
        // Runs the same token request the sign-in screen makes; until waits for the handler to
        // store the token.
        new LoginTokenRequest(USER, "secret", new TokenResponseHandler(), app).execute();
        until(() -> SettingsStore.getInstance().hasAuthToken());
    }

    /**
     * The package the backend stand-in serves, for a market whose menu has an account item: About
     * shows its registration rows only then (the same item makes onboarding offer sign-in).
     */
    private static void accountMarket() throws IOException {
        // replaceFirst puts the key straight after the first brace, at the top level of the served
        // JSON: "{\"settings\": …}" becomes "{\"BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE\":
        // {\"SIGN_IN\": true}, \"settings\": …}".
        WebTestSupport.loadSettings(WebTestSupport.servedSettings().replaceFirst("\\{", "{\"BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE\": {\"SIGN_IN\": true},"));
    }

    private static void error(ChargerDevice charger, String key, String reaction) {
        // The key also serves as the group code and the description key, so the screens and the
        // group timestamp can all look it up by one name.
        ErrorLogObject error = new ErrorLogObject();
        error.setChargerSerialNumber(charger.getSerialNumber());
        error.setErrorKey(key);
        error.setErrorGroupCode(key);
        error.setErrorDescriptionKey(key);
        error.setReactionType(reaction);
        error.setQureDr("DR-" + key);
        // The insert must succeed, or the screens would open with an empty list and the failure
        // would surface later.
        assertTrue(ErrorLogRepository.getInstance().insert(error));
    }

    private static ChargerDevice stored(ChargerDevice charger) {
        // Reads the charger back from the repository, so assertions see what was saved rather than
        // the test's own object.
        return ChargerDeviceRepository.getInstance().findBySerialNumber(charger.getSerialNumber());
    }


    /** A charger registered to the signed-in user, with the product code the server gives it. */
    private ChargerDevice registered(String address, int number) {
        // Unlike charger, this one has no holder and no device number, and is stored as already
        // registered.
        ChargerDevice charger = new ChargerDevice();
        charger.setAddress(address);
        charger.setDeviceSerialNumber(String.format("C000230043%04X0", number));
        charger.setName("Mine");
        charger.setProductId("00230043");
        // The code is "CD" plus the last ten characters of the serial: 0x16 gives serial
        // "C00023004300160" and code "CD3004300160".
        charger.setCodeIdentify("CD" + charger.getSerialNumber().substring(charger.getSerialNumber().length() - 10));
        charger.setStatus(DeviceInfo.RegistrationStatus.REGISTERED);
        DeviceManager.getInstance().addCharger(charger);
        // The backend also lists the serial under the user, so the app's registration state and
        // the server's agree.
        server.addProduct(USER, charger.getSerialNumber());
        return charger;
    }

    /**
     * A JSON fragment for settings strings that declares English as the one language.
     */
    private static final String LANGUAGES = "\"LANGUAGES\": {\"en\": {\"name\": \"LANGUAGE_EN\"}}";

    private static GlobalActivity shell() {
        // setup takes the activity through create, start and resume; the idle then runs the start
        // screen's posted navigation.
        GlobalActivity shell = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        idle();
        return shell;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(GlobalActivity shell, String screen, DeviceInfo device, Class<T> type) {
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        shell.navigateTo(screen, args);
        // A second of app time lets the transaction and its animations finish, so the new fragment
        // is resumed when it is looked up.
        settle(1000);
        return shown(shell, type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(GlobalActivity shell, Class<T> type) {
        // Searches only the activity's fragment manager, so fragments inside another fragment's
        // child manager, such as the detail panel, are not found here.
        for (Fragment fragment : shell.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return (T) fragment;
            }
        }
        // The message lists the fragments that are present, to show what the shell displayed
        // instead.
        throw new AssertionError(type.getSimpleName() + " not shown: " + shell.getSupportFragmentManager().getFragments());
    }

    /** The shell as it starts when the downloaded settings announce What's New of version 2. */
    private static GlobalActivity shellWithWhatsNew() throws IOException {
        // Version 2 with two items; the next two tests check what the screen does with both.
        WebTestSupport.loadSettings("{\"settings\": {" + LANGUAGES + ", \"WHATS_NEW_PRESENCE\": true, \"WHATS_NEW_VERSION\": 2,"
                + " \"WHATS_NEW_ITEMS\": [{\"text\": \"Find your holder\"}, {\"text\": \"Clean it\"}]}}");
        SettingsStore.getInstance().setTermsAccepted(true);
        GlobalActivity shell = shell();
        settle(1000);
        return shell;
    }

    @Test
    public void theListShowsAPagePerDeviceAndOneToAddAnother() {
        charger("00:11:22:33:55:01", 1, "Mine");
        charger("00:11:22:33:55:02", 2, "Spare");
        GlobalActivity shell = shell();
        DeviceListFragment list = shown(shell, DeviceListFragment.class);
        ViewPager pager = list.getViewPager();
        // Two stored chargers plus the page for adding another makes three pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Mine", Tap.text(list.getDeviceNameView()));
    }

    @Test
    public void theDetailPanelShowsTheNameAndTheBatteryOfTheConnectedCharger() throws Exception {
        ChargerDevice[] charger = new ChargerDevice[1];
        connected(charger);
        DeviceListFragment list = shown(shell(), DeviceListFragment.class);
        // Tapping the first page opens the detail panel in the list's child frame, so it is found
        // through the child manager rather than shown.
        Tap.tap(list.getViewPager().getChildAt(0));
        settle(1000);
        DeviceDetailFragment detail = (DeviceDetailFragment) list.getChildFragmentManager().findFragmentById(R.id.device_detail_frame);
        // Waits until the battery text is shown and ends in "%", because the level arrives only
        // after the device answers.
        until(() -> detail.getChargerBatteryText().isShown() && detail.getChargerBatteryText().getText().toString().endsWith("%"));
        assertEquals("Mine", Tap.text(detail.getNameText()));
        assertEquals("80%", Tap.text(detail.getChargerBatteryText()));
        assertEquals("Holder in the charger", Tap.text(detail.getHolderStatusText()));
    }

    @Test
    public void theVibrationSwitchWritesTheHapticProfileToTheDevice() throws Exception {
        ChargerDevice[] charger = new ChargerDevice[1];
        SimulatedDevice sim = connected(charger);
        DeviceDetailFragment detail = open(shell(), "DEVICE_DETAIL", charger[0], DeviceDetailFragment.class);
        SwitchCompat preheat = detail.getPreheatSwitch().getSwitchCompat();
        // The switch starts disabled; the test waits until the device's settings have been read
        // and the switch is usable.
        until(() -> preheat.isShown() && preheat.isEnabled());
        assertEquals("Vibrate when the holder is ready", Tap.text(detail.getPreheatSwitch().getTitle()));
        assertTrue(preheat.isChecked());
        Tap.tap(preheat);
        // Turning the switch off must reach the device as a zero in the first haptic field.
        until(() -> sim.haptic[0] == 0);
        assertFalse(preheat.isChecked());
    }

    @Test
    public void theCoachmarkIsMarkedShownWhenDone() {
        GlobalActivity shell = shell();
        // The coachmark needs no device, so null is passed.
        Fragment coachmark = open(shell, "DEVICE_COACHMARK", null, CoachmarkFragment.class);
        Tap.tap(coachmark.getView().findViewById(R.id.next_button));
        settle(1000);
        // The done button is on a later page than the first, which is why next is tapped first.
        Tap.tap(coachmark.getView().findViewById(R.id.done_button));
        idle();
        assertTrue(DeviceManager.getInstance().isDeviceCoachmarkShown());
        // Finishing the coachmark also hides the shell's blocking view.
        assertFalse(shell.findViewById(R.id.blocking_view).isShown());
    }

    @Test
    public void cleaningStartsACleaningCycleOnTheDevice() throws Exception {
        ChargerDevice[] charger = new ChargerDevice[1];
        SimulatedDevice sim = connected(charger);
        // The count is taken before the tap, so a finished cycle counts even if the cleaning state
        // has already returned to 0.
        int before = sim.holderCleanings;
        CleaningFragment cleaning = open(shell(), "START_CLEANING", charger[0], CleaningFragment.class);
        View start = cleaning.getView().findViewById(R.id.start_cleaning_button);
        assertEquals("Start cleaning", Tap.text(start));
        Tap.tap(start);
        // Either a running cycle (a non-zero state) or a higher count proves that the command
        // reached the device.
        until(() -> sim.cleaningState != 0 || sim.holderCleanings > before);
    }

    @Test
    public void findDeviceVibratesTheHolderUntilStopped() throws Exception {
        ChargerDevice[] charger = new ChargerDevice[1];
        SimulatedDevice sim = connected(charger);
        FindDeviceFragment find = open(shell(), "FIND_DEVICE", charger[0], FindDeviceFragment.class);
        settle(1000);
        assertEquals("Start vibrating", Tap.text(find.getActionButton()));
        Tap.tap(find.getActionButton());
        until(() -> sim.vibrating);
        // The button's label changes only after the device confirms; the settle lets that update
        // run before it is read.
        settle(1000);
        assertEquals("Stop", Tap.text(find.getActionButton()));
        Tap.tap(find.getActionButton());
        until(() -> !sim.vibrating);
    }

    @Test
    public void theSystemScreenResetsTheDevice() throws Exception {
        ChargerDevice[] charger = new ChargerDevice[1];
        SimulatedDevice sim = connected(charger);
        DeviceSystemFragment system = open(shell(), "SYSTEM", charger[0], DeviceSystemFragment.class);
        assertEquals("Mine", Tap.text(system.getEditDeviceDescription()));
        until(() -> system.getResetButton().isEnabled());
        Tap.tap(system.getResetButton());
        // Exactly one reset: a second tap or a retry would make the count 2.
        until(() -> sim.deviceResets == 1);
    }

    @Test
    public void aboutShowsTheFirmwareVersionsReadFromTheDevice() throws Exception {
        // The firmware toggle is on for this test, so the About screen shows firmware versions.
        WebTestSupport.loadSettings("{\"settings\": {" + LANGUAGES + ", \"TOGGLES\": {\"FIRMWARE_UPDATE_PRESENCE\": true}}}");
        ChargerDevice[] charger = new ChargerDevice[1];
        SimulatedDevice sim = connected(charger);
        DeviceAboutFragment about = open(shell(), "DEVICE_ABOUT", charger[0], DeviceAboutFragment.class);
        // The text is compared with the version the simulated holder reports, not with a fixed
        // string.
        until(() -> Tap.text(about.getFirmwareVersion()).contains(sim.holderFirmware));
    }

    @Test
    public void theFirmwareCheckCountsTheUpdatesTheSystemScreenOffers() throws Exception {
        signIn();
        // A newer version on the server than any the device has, so the check has an update to
        // count.
        server.setLatestFirmware("9.9.9");
        ChargerDevice charger = charger("00:11:22:33:55:09", 9, "Mine");
        // No connection is made: the charger supplies the firmware and its stored holder supplies
        // the versions.
        FirmwareCheckTask.builder().withFirmwareSource(charger).withVersionSource(charger.getHolderDevice()).build().start(app);
        until(() -> DeviceManager.getInstance().getChargerUpdateCount(charger) > 0);
    }

    @Test
    public void theFirmwareScreensAreTheFirstCommitsPlaceholders() {
        GlobalActivity shell = shell();
        // The two screens open, but neither creates a view.
        assertNull(open(shell, "FIRMWARE_CHECK", null, FirmwareCheckFragment.class).getView());
        assertNull(open(shell, "FIRMWARE_INSTALL", null, FirmwareInstallFragment.class).getView());
    }

    @Test
    public void theListMergesTheRegistrationsOfTheSignedInUser() throws Exception {
        signIn();
        ChargerDevice charger = charger("00:11:22:33:55:11", 0x11, "Mine");
        // The serial is registered to the user on the server only, and stored locally as
        // unregistered.
        server.addProduct(USER, charger.getSerialNumber());
        shell();
        // Starting the shell fetches the user's products and updates the stored status.
        until(() -> stored(charger).getStatus() == DeviceInfo.RegistrationStatus.REGISTERED);
    }

    @Test
    public void theListFetchesProductInfoAndTheDeviceImage() throws Exception {
        ChargerDevice charger = charger("00:11:22:33:55:12", 0x12, "Mine");
        shell();
        until(() -> stored(charger).getAssetKey() != null);
        // The product id arrives with the product info; "00230043" matches the digits in the
        // serial prefix.
        assertEquals("00230043", stored(charger).getProductId());
        // The asset key from the product info must also lead to an image file that ConfigStore has
        // downloaded.
        until(() -> ConfigStore.getInstance().getAssetFile(stored(charger).getAssetKey()).exists());
    }

    @Test
    public void whatsNewShowsItsItemsOnceAndRemembersTheVersion() throws Exception {
        GlobalActivity shell = shellWithWhatsNew();
        WhatsNewFragment whatsNew = shown(shell, WhatsNewFragment.class);
        // Both items are listed, in the order given.
        assertEquals(2, whatsNew.getList().getAdapter().getItemCount());
        assertEquals("Find your holder", Tap.text(whatsNew.getList().getChildAt(0).findViewById(R.id.whats_new_item_text)));
        Tap.tap(whatsNew.getView().findViewById(R.id.done_button));
        settle(1000);
        // Done stores the announced version, so the same version is not shown again.
        assertEquals(2, DeviceManager.getInstance().getLatestWhatsNewVersion());
        shown(shell, DeviceListFragment.class);
        assertFalse(shell.findViewById(R.id.blocking_view).isShown());
    }

    @Test
    public void backClosesWhatsNewWithoutMarkingItSeen() throws Exception {
        GlobalActivity shell = shellWithWhatsNew();
        shown(shell, WhatsNewFragment.class);
        shell.onBackPressed();
        settle(1000);
        assertNull(shell.getSupportFragmentManager().findFragmentById(R.id.overlay_holder));
        // Back closes the overlay but leaves the seen version unset, at -1.
        assertEquals(-1, DeviceManager.getInstance().getLatestWhatsNewVersion());
        shown(shell, DeviceListFragment.class);
    }

    @Test
    public void theHelpButtonOpensTheHelpPageOfTheDevicesTypeAndNotConnectedItsReconnectHelp() throws Exception {
        // The served settings supply the help and reconnect pages the detail panel links to.
        WebTestSupport.loadSettings(WebTestSupport.servedSettings());
        charger("00:11:22:33:55:18", 0x18, "Mine");
        GlobalActivity shell = shell();
        DeviceListFragment list = shown(shell, DeviceListFragment.class);
        Tap.tap(list.getViewPager().getChildAt(0));
        settle(1000);
        DeviceDetailFragment detail = (DeviceDetailFragment) list.getChildFragmentManager().findFragmentById(R.id.device_detail_frame);
        assertEquals("Learn more", Tap.text(detail.getLearnMoreButton()));
        Tap.tap(detail.getLearnMoreButton());
        settle(1000);
        // The device type's help page opens inside the app's browser fragment, with the URL in
        // "extra.url".
        assertEquals("https://www.example.com/en/help", shown(shell, BrowserFragment.class).getArguments().getString("extra.url"));

        shell.onBackPressed();
        settle(1000);
        // The charger was never connected, so the panel shows the "Not connected" text, and that
        // text is itself tappable.
        assertEquals("Not connected", Tap.text(detail.getChargerDisconnectedText()));
        Tap.tap(detail.getChargerDisconnectedText());
        settle(1000);
        FaqAnswerFragment help = shown(shell, FaqAnswerFragment.class);
        assertEquals("Reconnecting your device", Tap.text(help.getView().findViewById(R.id.answer_title)));
    }

    @Test
    public void theAddDeviceSplashSkipsToTheDeviceList() throws Exception {
        GlobalActivity shell = shell();
        AddDeviceSplashFragment splash = open(shell, "ADD_DEVICE_SPLASH", null, AddDeviceSplashFragment.class);
        // Three seconds of app time pass before the skip is tapped.
        settle(3000);
        Tap.tap(splash.getView().findViewById(R.id.skip));
        // The splash either is being removed or is no longer resumed; both show that skip took
        // effect.
        until(() -> splash.isRemoving() || !splash.isResumed());
        shown(shell, DeviceListFragment.class);
    }

    @Test
    public void theErrorListShowsTheChargersErrorsAndMarksThemReadWhenOpened() throws Exception {
        ChargerDevice charger = charger("00:11:22:33:55:13", 0x13, "Mine");
        error(charger, "E_CHARGER_TEMPERATURE", "M1");
        GlobalActivity shell = shell();
        ErrorsFragment errors = open(shell, "DEVICE_ERRORS", charger, ErrorsFragment.class);
        RecyclerView list = errors.getErrorsRecyclerView();
        // The newest error is the last row of the adapter, so that is the one read.
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        // The error was stored today, so its date header starts with "Today, ".
        assertTrue(Tap.text(row.findViewById(R.id.date_header)).startsWith("Today, "));
        Tap.tap(row);
        settle(500);
        // Opening the row marks every error of this charger as viewed, not just the one tapped.
        assertTrue(ErrorLogRepository.getInstance().findUnviewedByCharger(charger.getSerialNumber()).isEmpty());

        // The row opened Contact us, which hides the toolbar; back on the list the toolbar shows
        // again, its menu control opens the list's menu and its back icon goes back.
        shown(shell, ContactUsFragment.class);
        shell.onBackPressed();
        settle(1000);
        assertEquals("Mine", Tap.text(shell.findViewById(R.id.toolbar_title)));
        Tap.tap(shell.findViewById(R.id.toolbar_menu));
        // The toolbar's menu control shows a PopupWindow, which Robolectric records on the
        // application.
        android.widget.PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.dismiss();
        // On this screen the hamburger icon acts as a back arrow and returns to the list.
        Tap.tap(shell.findViewById(R.id.hamburger_icon));
        settle(1000);
        shown(shell, DeviceListFragment.class);
        // The list itself shows no toolbar menu control.
        assertFalse(shell.findViewById(R.id.toolbar_menu).isShown());
    }

    @Test
    public void renameKeepsDoneOffForAnInvalidNameAndStoresAValidOne() throws Exception {
        ChargerDevice charger = charger("00:11:22:33:55:14", 0x14, "Mine");
        RenameFragment rename = open(shell(), "DEVICE_EDIT", charger, RenameFragment.class);
        // Tap.shown hands back the edit field for use below.
        ConfigurableEditText name = Tap.shown(rename.getNameEdit());
        name.setText("");
        // An empty name keeps Done disabled.
        assertFalse(rename.getDoneButton().isEnabled());
        name.setText("Travel");
        assertEquals("Done", Tap.text(rename.getDoneButton()));
        Tap.tap(rename.getDoneButton());
        settle(500);
        // The new name is saved to storage, not only to the screen.
        assertEquals("Travel", stored(charger).getName());
    }

    @Test
    public void unregisteringRemovesTheRegistrationOnTheServerAndLocally() throws Exception {
        signIn();
        ChargerDevice charger = registered("00:11:22:33:55:15", 0x15);
        // The account item is what makes About show its registration rows.
        accountMarket();
        GlobalActivity shell = shell();
        DeviceAboutFragment about = open(shell, "DEVICE_ABOUT", charger, DeviceAboutFragment.class);
        assertEquals("Registration details", Tap.text(about.getRegisterButton()));
        Tap.tap(about.getRegisterButton());
        settle(1000);
        RegistrationFragment registration = shown(shell, RegistrationFragment.class);
        assertEquals("Registered", Tap.text(registration.getValueView()));
        Tap.tap(registration.getView().findViewById(R.id.unregister_button));
        settle(500);
        Dialog popup = popup(shell);
        // The message names the device by its stored name.
        assertEquals("Unregister Mine from your account?", Tap.text(popup.findViewById(android.R.id.message)));
        // In this popup, android.R.id.button2 (the dialog's negative-button slot) is the one that
        // confirms the unregistration.
        Tap.tap(popup.findViewById(android.R.id.button2));
        // The server drops the registration first, and the local status follows.
        until(() -> server.productStatus(USER, charger.getSerialNumber()) == null);
        until(() -> stored(charger).getStatus() == DeviceInfo.RegistrationStatus.UNREGISTERED);
    }

    @Test
    public void connectedCareResetsTheDeviceForAFirstLevelErrorAndStampsIt() throws Exception {
        ChargerDevice[] charger = new ChargerDevice[1];
        SimulatedDevice sim = connected(charger);
        // The error is stored after the connection is made, with reaction M1; care then offers a
        // device reset for it.
        error(charger[0], "E_RESET_NEEDED", "M1");
        ConnectedCareFragment care = open(shell(), "CONNECTED_CARE", charger[0], ConnectedCareFragment.class);
        until(() -> care.getPrimaryButton().isShown() && care.getPrimaryButton().isEnabled());
        assertEquals("Resetting the device may fix the problem.", Tap.text(care.getStatusText()));
        Tap.tap(care.getPrimaryButton());
        until(() -> sim.deviceResets == 1);
        // After the reset, the error's group gets a time stamped in DeviceManager.
        until(() -> DeviceManager.getInstance().getErrorGroupTime(charger[0].getSerialNumber(), "E_RESET_NEEDED") > 0);
    }

    @Test
    public void theInboxFromCareAsksForTheDiagnosisItsVoucherButtonOpensTheVoucherPageAndItsBackArrowGoesBack() throws Exception {
        // The replacement puts a FEATURES section just before TOGGLES in the served settings,
        // turning the care diagnosis API on.
        WebTestSupport.loadSettings(WebTestSupport.servedSettings().replace("\"TOGGLES\": {", "\"FEATURES\": {\"IS_QURE_API_AVAILABLE\": true}, \"TOGGLES\": {"));
        signIn();
        ChargerDevice charger = registered("00:11:22:33:55:16", 0x16);
        error(charger, "E_HOLDER_BROKEN", "CONTACT");
        GlobalActivity shell = shell();
        ConnectedCareFragment care = open(shell, "CONNECTED_CARE", charger, ConnectedCareFragment.class);
        // care lists the error too, and asks for its diagnosis once
        until(() -> care.getSecondaryButton().isShown() && server.countRequests("ProductDiagnostic") == 1);
        Tap.tap(care.getSecondaryButton());
        settle(1000);
        InboxFragment inbox = shown(shell, InboxFragment.class);
        RecyclerView list = inbox.getInboxList();
        assertEquals(1, list.getAdapter().getItemCount());
        // Opening the inbox asks for the diagnosis a second time.
        until(() -> server.countRequests("ProductDiagnostic") == 2);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The description starts with the device's name.
        assertTrue(Tap.text(row.findViewById(R.id.error_description)).startsWith("Mine needs care"));
        TextView button = row.findViewById(R.id.contact_us_button);
        until(() -> button.isShown() && "Get your voucher".equals(Tap.text(button)));
        Tap.tap(button);
        // The voucher page opens as an ACTION_VIEW intent to another app, not in the browser
        // fragment.
        android.content.Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.example.com/en/voucher", page.getDataString());
        // the inbox opened from care shows its back arrow, which goes back there
        Tap.tap(shell.findViewById(R.id.hamburger_icon));
        settle(1000);
        shown(shell, ConnectedCareFragment.class);
    }

    @Test
    public void theCareButtonOpensTheCarePageForTheDevice() throws Exception {
        // QURE_DEVICE sits at the top level, outside "settings", and supplies the care page and
        // the redirect base.
        WebTestSupport.loadSettings("{\"settings\": {" + LANGUAGES + "}, \"QURE_DEVICE\": {\"QURE_DEVICE_URL\": \"https://care.example/\","
                + " \"QURE_REDIRECT_URL\": \"https://care.example/device/\"}}");
        signIn();
        ChargerDevice charger = registered("00:11:22:33:55:17", 0x17);
        GlobalActivity shell = shell();
        DeviceDetailFragment detail = open(shell, "DEVICE_DETAIL", charger, DeviceDetailFragment.class);
        until(() -> detail.getQureButton().isShown());
        Tap.tap(detail.getQureButton());
        settle(1000);
        BrowserFragment page = shown(shell, BrowserFragment.class);
        assertEquals("https://care.example/", page.getArguments().getString("extra.url"));
        // The link is the redirect base followed by the charger's code identifier.
        assertEquals("https://care.example/device/" + charger.getCodeIdentify(), page.getArguments().getString("link"));
    }

    @Test
    public void liveStatusStoresTheRoundedBatteryAndTheHolderPluggedInAndWarnsOfALowLevel() throws Exception {
        ChargerDevice[] charger = new ChargerDevice[1];
        SimulatedDevice sim = connected(charger);
        // The first report says the holder is not plugged in; the three seconds let the app take
        // it in before the change.
        sim.batteryState = 0;
        sim.notifyStatus();
        settle(3000);
        // A holder serial not stored before, so the app must replace the charger's holder.
        sim.holderSerial = "A00018004400990";
        sim.batteryLevel = 17;
        sim.batteryState = 2;
        sim.notifyStatus();
        // A reported 17% is stored as 20.
        until(() -> stored(charger[0]).getBatteryLevel() == 20);
        until(() -> sim.holderSerial.equals(stored(charger[0]).getHolderDevice().getSerialNumber()));
        // The new holder is stored as one that has been paired.
        assertTrue(HolderDeviceDao.getInstance().findBySerialNumber(sim.holderSerial).wasPaired());
        // Exactly one notification, the low-battery warning.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void theReaderStoresTheUsageRecordsAndErrorLogsOfAConnectedDevice() throws Exception {
        // Data sending is enabled before the connection, since the reader's storage of records is
        // tested here.
        SettingsStore.getInstance().setDeviceDataSendingEnabled(true);
        ChargerDevice[] charger = new ChargerDevice[1];
        connected(charger, sim -> {
            sim.usageRecords.add(new long[]{86_400, 12, 320, 360, 1, 10, 40});
            sim.chargerErrorLog.add(new long[]{90_000, 2, 17, 0, 0});
            sim.chargerErrorLog.add(new long[]{90_060, 2, 18, 0, 0});
            // The simulated holder answers with the stored holder's device number.
            sim.holderDeviceNumber = charger[0].getHolderDevice().getDeviceNumber();
        });
        String serial = charger[0].getSerialNumber();
        // The wait ends only when the latest stored charger log item has dump record index 1.
        until(() -> ErrorLogItemRepository.getInstance().findLatestChargerLogItem(serial) != null
                && ErrorLogItemRepository.getInstance().findLatestChargerLogItem(serial).getDumpRecordIndex() == 1);
        // The usage record read from the device is stored once, as one unsynced entry.
        List<?> usage = ExperienceDao.getInstance().collectUnsyncedJson(ExperienceObject.class, "u", "1", false, "S", Collections.emptyList());
        assertEquals(1, usage.size());
    }

    @Test
    public void theSystemScreensNameRowRenamesTheDeviceInItsPopup() throws Exception {
        ChargerDevice charger = charger("00:11:22:33:55:18", 0x18, "Mine");
        GlobalActivity shell = shell();
        DeviceSystemFragment system = open(shell, "SYSTEM", charger, DeviceSystemFragment.class);
        // The name row opens a rename popup rather than a new screen.
        Tap.tap(system.getView().findViewById(R.id.edit_device_layout));
        settle(500);
        Dialog popup = popup(shell);
        assertEquals("Rename your device", Tap.text(popup.findViewById(R.id.title)));
        TextView name = popup.findViewById(R.id.text_input);
        assertEquals("Mine", Tap.text(name));
        name.setText("Travel");
        Tap.tap(popup.findViewById(R.id.positive));
        settle(500);
        // Confirming the popup saves the new name to storage.
        assertEquals("Travel", stored(charger).getName());
    }

    @Test
    public void aboutRegistersTheChargerToTheSignedInUser() throws Exception {
        // The account market is set up before sign-in, so About shows the Register button.
        accountMarket();
        signIn();
        ChargerDevice charger = charger("00:11:22:33:55:19", 0x19, "Mine");
        DeviceAboutFragment about = open(shell(), "DEVICE_ABOUT", charger, DeviceAboutFragment.class);
        assertEquals("Register", Tap.text(about.getRegisterButton()));
        Tap.tap(about.getRegisterButton());
        until(() -> server.productStatus(USER, charger.getSerialNumber()) != null);
        // Once the server holds the product, the status on the screen reads "Registering".
        until(() -> "Registering".equals(Tap.text(about.getRegistrationStatus())));
    }

    @Test
    public void aChargerErrorTheDeviceReportsIsNotifiedAndListedInWords() throws Exception {
        ChargerDevice[] charger = new ChargerDevice[1];
        // Status flags 0x02 are set before the connection, so the device reports the error as soon
        // as it is read.
        connected(charger, sim -> sim.statusFlags = 0x02);
        String text = "The charger's battery took too long to charge. Check its power supply.";
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification must have both the charger's name in the title and the error text in its
        // body.
        until(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> text.equals(n.extras.getString(Notification.EXTRA_TEXT)) && "Mine: charger error".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        ErrorsFragment errors = open(shell(), "DEVICE_ERRORS", charger[0], ErrorsFragment.class);
        RecyclerView list = errors.getErrorsRecyclerView();
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        // The error list shows the same words as the notification.
        assertEquals(text, Tap.text(row.findViewById(R.id.error_description)));
    }

    /** The dialog of the popup the shell shows. */
    private static Dialog popup(GlobalActivity shell) {
        // Returns the dialog of the first DialogFragment that has one, and fails if the shell
        // shows none.
        for (Fragment fragment : shell.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no popup shown");
    }
}

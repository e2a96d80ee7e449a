/*
 * Robolectric tests that drive pairing end to end: each test opens one or more GlobalActivity
 * shells, navigates them by screen key, and lets simulated BLE chargers advertise, bond, report
 * status or drop their link while the main looper's clock is advanced. setUp empties storage,
 * prepares the web server and grants the Bluetooth and location prerequisites before any screen
 * opens. Helpers find the resumed screen, the open popup or the top back stack entry, and until()
 * polls a condition under advancing app time. Results are checked in the repositories, the
 * DeviceManager, the server's product status and the shown views, and every shell created is torn
 * down after the test.
 */
package com.brarera.iqos.main.fragments.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brarera.iqos.MainLooper;
import com.brarera.iqos.Tap;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.popups.fragments.BasePopupFragment;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.helpers.webservices.WebTestSupport.Result;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.device.system.DeviceSystemFragment;
import com.brarera.iqos.main.fragments.device.DeviceScreensJobsTest;
import com.brarera.iqos.main.fragments.device.detail.DeviceDetailFragment;
import com.brarera.iqos.main.fragments.finddevice.FindDeviceFragment;
import com.brarera.iqos.main.fragments.support.devicechooser.DeviceChooserSupportFragment;
import com.brarera.iqos.main.fragments.lastlocation.LastLocationFragment;
import com.brarera.iqos.main.fragments.pairing.bluetooth.scan.DeviceScanFragment;
import com.brarera.iqos.main.fragments.pairing.naming.DeviceNamingFragment;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.ErrorLogItemRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.connection.ble.BleConnectionTest;
import com.brarera.iqossdk.connection.ble.SimulatedDevice;
import com.brarera.iqossdk.connection.manager.ConnectionCallback;
import com.brarera.store.PMIAPPM05578.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Pairing through the app's shell, its storage, the simulated device
 * and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingJobsTest {

    /**
     * Holds every controller made by shell() so that closeShells can tear each one down, including
     * the first shell of tests that open a second one.
     */
    private final List<ActivityController<GlobalActivity>> shells = new ArrayList<>();
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is initialised for this test's application and then emptied, so chargers or logs
        // stored by an earlier test cannot satisfy this test's assertions.
        RealmHelper.init(app);
        RealmHelper.clearDB();
        // The returned server is kept so tests can check what registration sent to it.
        server = WebTestSupport.prepare();
        SettingsStore.getInstance().setSelectedCountryIso("GB");
        SettingsStore.getInstance().setLanguage("en");
        // Scanning needs these permissions, an enabled location provider, the BLE feature and an
        // enabled adapter; the location-permission test revokes two of them on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Lets the screens' step animations end, then closes the shells, within the test. */
    @After
    public void closeShells() {
        // Animations still running when the activity is destroyed could post work to a dead shell,
        // so the clock runs one more second first.
        settle(1000);
        for (ActivityController<GlobalActivity> shell : shells) {
            // Lifecycle calls go in the order Android itself uses: pause, then stop, then destroy.
            shell.pause().stop().destroy();
        }
    }

    private static void settle(long millis) {
        // Advances only Robolectric's main looper clock, running each task due in that span; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's clock run until the condition holds (at most 30 s of it). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so a condition already true costs nothing;
        // 120 steps of 250 ms give 30 s of app time and at most about 4.8 s of real sleep.
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            settle(250);
            // The short real sleep lets work on background threads, such as the simulated device,
            // catch up between clock steps.
            Thread.sleep(40);
        }
        // If the condition still fails after the last step the test fails here rather than
        // continuing with a stale state.
        assertTrue(condition.getAsBoolean());
    }

    private void signIn() throws Exception {
        // Credentials are stored before the terms request so it runs as this account, and later
        // registrations are filed under it.
        SettingsStore.getInstance().setCredentials("ann@example.com", "secret");
        Result terms = new Result();
        new ConsumerTermsRequest(terms, app).execute();
        // await blocks until the request answers; a 200 here proves the account is usable before
        // pairing starts.
        assertEquals(200, terms.await().code);
    }

    private static <T extends Fragment> T shown(GlobalActivity shell, Class<T> type) {
        for (Fragment fragment : shell.getSupportFragmentManager().getFragments()) {
            // Only a resumed fragment counts, so a screen left paused underneath another is not
            // returned; the first match wins and null means none is showing.
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private GlobalActivity shell() {
        // setup() drives the activity through create, start and resume, so it can navigate at
        // once.
        ActivityController<GlobalActivity> shell = Robolectric.buildActivity(GlobalActivity.class).setup();
        shells.add(shell);
        // The short settle lets the shell's first screen transaction commit before a test
        // navigates further.
        settle(100);
        return shell.get();
    }

    private static BasePopupFragment popup(GlobalActivity shell) {
        for (Fragment fragment : shell.getSupportFragmentManager().getFragments()) {
            // Unlike shown(), a popup only has to be added, because a dialog fragment may count as
            // shown before it is resumed.
            if (fragment instanceof BasePopupFragment && fragment.isAdded()) {
                return (BasePopupFragment) fragment;
            }
        }
        return null;
    }

    private static String popupShown(GlobalActivity shell) {
        BasePopupFragment popup = popup(shell);
        return popup == null ? null : popup.getKey();
    }

    private static String topScreen(GlobalActivity shell) {
        FragmentManager fragments = shell.getSupportFragmentManager();
        // Reads the name of the newest back stack entry, so it needs at least one entry; screens
        // opened by navigateTo are expected to be named by their key.
        return fragments.getBackStackEntryAt(fragments.getBackStackEntryCount() - 1).getName();
    }

    /** A 2.4 Plus charger stored as paired, as pairing leaves it. */
    private static ChargerDevice stored(String address, String name) {
        // Builds the charger the way the app would hold it after pairing and adds it through
        // DeviceManager, without any screen or connection.
        ChargerDevice charger = new ChargerDevice();
        charger.setAddress(address);
        charger.setDeviceSerialNumber("C00023004300200");
        charger.setName(name);
        charger.setStatus(DeviceInfo.RegistrationStatus.UNREGISTERED);
        DeviceManager.getInstance().addCharger(charger);
        return charger;
    }

    private GlobalActivity scan(String deviceType) {
        GlobalActivity shell = shell();
        Bundle args = new Bundle();
        // The device_type argument picks the scan flow; this file uses ORDINARY and VESPUCCI.
        args.putString("device_type", deviceType);
        shell.navigateTo("PAIR_BLUETOOTH_30_SCAN", args);
        settle(100);
        return shell;
    }

    /** A charger and holder advertising as DUO, like every simulated one, not yet bonded. */
    private SimulatedDevice charger(String serial) {
        // The third argument false leaves the simulated device unbonded, so pairing has to bond
        // it.
        SimulatedDevice sim = SimulatedDevice.install(app, BleConnectionTest.nextAddress(), false);
        sim.chargerSerial = serial;
        // The holder serial keeps the charger's last four characters: for C00023004300100,
        // substring(11) is 0100, giving A00018004400100.
        sim.holderSerial = "A0001800440" + serial.substring(11);
        return sim;
    }

    /** Pairs it through the scan and naming screens, typing its name; the shell is back on the device list. */
    private GlobalActivity pair(SimulatedDevice sim, String typedName) throws Exception {
        // The device advertises before the scan starts, so the scan can find it within the 4 s
        // given below.
        sim.advertise(app);
        GlobalActivity shell = scan("ORDINARY");
        settle(4000);
        // Bonding comes only after the scan has run a while, which is what moves the flow on to
        // the naming screen.
        sim.bond(app);
        until(() -> shown(shell, DeviceNamingFragment.class) != null);
        DeviceNamingFragment naming = shown(shell, DeviceNamingFragment.class);
        // Proceed stays disabled until a name is typed, so this checks the empty-name state before
        // typing.
        assertFalse(naming.getProceedButton().isEnabled());
        assertTrue(Tap.text(naming.getNextButtonTitle()).startsWith("Next"));
        naming.getDeviceNameEdit().setText(typedName);
        Tap.tap(naming.getProceedButton());
        settle(1500);
        // Returning to DEVICE_LIST is the sign that naming was accepted and stored.
        assertEquals("DEVICE_LIST", topScreen(shell));
        return shell;
    }

    private static ChargerDevice storedAt(SimulatedDevice sim) {
        return ChargerDeviceRepository.getInstance().getByAddress(sim.address);
    }

    @Test
    public void twoChargersOfTheSameNamePairedThroughTheScreensAreStoredByAddressAsNamedAndRegistered() throws Exception {
        signIn();
        SimulatedDevice kitchen = charger("C00023004300100");
        SimulatedDevice travel = charger("C00023004300200");
        GlobalActivity first = pair(kitchen, "Kitchen Duo");
        // the naming screen's close icon is gone: the device list's menu opens the drawer
        Tap.tap(first.findViewById(R.id.hamburger_icon));
        // Gives the drawer's opening animation a second of frames before its state is read.
        MainLooper.frames(first, 1000);
        assertTrue(((DrawerLayout) first.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // A second shell is opened for the second pairing while the first stays alive; both are
        // closed after the test.
        GlobalActivity shell = pair(travel, "Travel");
        // Two chargers with the same advertised type are kept apart, one per address.
        assertEquals(2, DeviceManager.getInstance().getChargers().size());
        assertEquals("Kitchen Duo", storedAt(kitchen).getName());
        assertEquals("Travel", storedAt(travel).getName());
        // A product status on the server for each charger serial shows that registration reached
        // it for both.
        assertNotNull(server.productStatus("ann@example.com", kitchen.chargerSerial));
        assertNotNull(server.productStatus("ann@example.com", travel.chargerSerial));
        // both bonded chargers are the app's own: no reconnect prompt
        SettingsStore.getInstance().setTermsAccepted(true);
        shell.navigateTo("ADD_DEVICE_SPLASH", null);
        settle(500);
        assertNull(popupShown(shell));
    }

    @Test
    public void withNoDeviceInPairingModeTheScanEndsInItsPopup() throws Exception {
        GlobalActivity shell = scan("ORDINARY");
        // After 44 s of scanning no popup may be shown yet; the next 2 s must bring it, which
        // brackets when the scan gives up.
        settle(44000);
        assertNull(popupShown(shell));
        settle(2000);
        assertEquals("NO_BLE_FOUNDED_POPUP", popupShown(shell));
    }

    @Test
    public void aPairedChargersStatusAndLogsAreStoredAndShownAndItsHolderIsFoundFromThePanel() throws Exception {
        SimulatedDevice sim = charger("C00023004300300");
        // the reader goes on to the error log once it has read the usage records
        sim.usageRecords.add(new long[]{86_400, 12, 320, 360, 1, 10, 40});
        // One error log entry on the charger lets the test wait until the app has stored it.
        sim.chargerErrorLog.add(new long[]{90_000, 2, 17, 0, 0});
        GlobalActivity shell = pair(sim, "Kitchen Duo");
        sim.batteryLevel = 47;
        // The device pushes its new status; the app reads it and updates the stored charger.
        sim.notifyStatus();
        // 47 is reported but 50 is expected stored, so this pins the level the app derives from
        // the reported value.
        until(() -> storedAt(sim).getBatteryLevel() == 50);
        // The error log is looked up by charger serial, so its arrival proves the reader went on
        // past the usage records.
        until(() -> ErrorLogItemRepository.getInstance().findLatestChargerLogItem(sim.chargerSerial) != null);
        DeviceDetailFragment detail = DeviceScreensJobsTest.open(shell, "DEVICE_DETAIL", storedAt(sim), DeviceDetailFragment.class);
        until(() -> "50%".equals(Tap.text(detail.getChargerBatteryText())));
        assertEquals("Kitchen Duo", Tap.text(detail.getNameText()));
        // Locating is offered only once the screen enables it, so the test waits rather than
        // tapping early.
        until(() -> detail.getLocateDeviceLayout().isEnabled());
        Tap.tap(detail.getLocateDeviceLayout());
        settle(1000);
        assertEquals("FIND_DEVICE", topScreen(shell));
        Tap.tap(shown(shell, FindDeviceFragment.class).getActionButton());
        // The simulated device sets vibrating when the find command reaches it over the
        // connection.
        until(() -> sim.vibrating);
    }

    @Test
    public void theLastLocationIsSavedWhenTheDeviceGoesAndShownForIt() throws Exception {
        String address = BleConnectionTest.nextAddress();
        // This device starts bonded and is stored as known, so the service connects it without any
        // pairing screens.
        SimulatedDevice sim = SimulatedDevice.install(app, address, true);
        ChargerDevice charger = stored(address, "Mine");
        sim.chargerSerial = charger.getSerialNumber();
        sim.holderSerial = "A00018004400200";
        // the system runs the start command the application asked for; it connects bonded devices
        settle(100);
        ConnectionCallback.getInstance().whenServiceReady(service -> service.onStartCommand(null, 0, 1));
        BleConnectionTest.awaitReady(address);
        // The connection is looked up through the stored charger and must reach the ready state
        // before the link is dropped.
        until(() -> {
            Connection c = DeviceConnectionManager.getInstance().getConnection(charger);
            return c != null && c.getState() == ConnectionState.STATE_READY_TO_USE;
        });
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        here.setAccuracy(30);
        // The last known location is set only after the connection is ready, so the value saved on
        // disconnect must come from here.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // the connection manager keeps the location service of the first application it served,
        // and Robolectric makes a new application for each test
        Field cached = DeviceConnectionManager.class.getDeclaredField("locationManager");
        cached.setAccessible(true);
        cached.set(DeviceConnectionManager.getInstance(), null);
        // Dropping the link makes the app record where the device was last seen.
        sim.dropLink();
        settle(500);
        // Only the latitude is compared, to within 1e-9 of the value set above.
        assertEquals(52.52, DeviceManager.getInstance().getSavedLocation(address)[0], 1e-9);

        GlobalActivity shell = shell();
        Bundle args = new Bundle();
        // The screen receives the charger itself as a serializable argument.
        args.putSerializable("device", charger);
        shell.navigateTo("LAST_KNOWN_LOCATION", args);
        settle(500);
        LastLocationFragment screen = shown(shell, LastLocationFragment.class);
        TextView text = screen.getView().findViewById(R.id.last_location_text);
        // The text joins the name with coordinates to five decimals and the accuracy in metres:
        // 52.52 becomes 52.52000 and 30 becomes (±30 m).
        assertEquals("Mine\n52.52000, 13.40500 (±30 m)", text.getText().toString());
    }

    @Test
    public void theSupportChooserOpensTheQuestionsOfTheChosenDevice() throws Exception {
        GlobalActivity shell = shell();
        shell.navigateTo("DEVICE_CHOOSER_SUPPORT", null);
        settle(500);
        // The chooser screen hosts a child fragment whose view is the ViewPager of device cards.
        Fragment chooser = shown(shell, DeviceChooserSupportFragment.class).getChildFragmentManager().getFragments().get(0);
        ViewPager pager = (ViewPager) chooser.getView();
        assertEquals(3, pager.getAdapter().getCount());
        // Paging without smooth scrolling lays out the neighbouring cards at once, so the loop
        // below can find them among the children.
        pager.setCurrentItem(1, false);
        settle(100);
        // Cards are matched by their shown name, not by position, because the pager's child order
        // need not follow adapter order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if ("Slim kit".equals(((TextView) card.findViewById(R.id.device_name)).getText().toString())) {
                Tap.shown(card.findViewById(R.id.device_image));
                Tap.tap(card);
            }
        }
        settle(500);
        assertEquals("FAQ_CATEGORY", topScreen(shell));
        // The screen in the holder container is the questions list; its argument names which
        // device's list was opened.
        Fragment questions = shell.getSupportFragmentManager().findFragmentById(R.id.holder);
        assertEquals("QUESTIONS_LIST_CORTEZ", questions.getArguments().getString("DEVICE_QUESTION_LIST"));
    }

    @Test
    public void withTwoDevicesInPairingModeTheScanStopsAtItsPopup() throws Exception {
        // Two unbonded devices advertise at once, so the scan sees more than one candidate.
        SimulatedDevice.install(app, BleConnectionTest.nextAddress(), false).advertise(app);
        SimulatedDevice.install(app, BleConnectionTest.nextAddress(), false).advertise(app);
        GlobalActivity shell = scan("ORDINARY");
        until(() -> popupShown(shell) != null);
        assertEquals("MULTIPLE_BLE_FOUNDED_POPUP", popupShown(shell));
        // Stopping at the popup must not store either device.
        assertTrue(DeviceManager.getInstance().getChargers().isEmpty());
    }

    @Test
    public void missingLocationAccessIsAskedForThroughTheHostActivity() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GlobalActivity shell = scan("VESPUCCI");
        DeviceScanFragment screen = shown(shell, DeviceScanFragment.class);
        // With location denied, the Next area is hidden and the location popup is shown instead.
        assertEquals(View.GONE, screen.getNextButtonContainer().getVisibility());
        assertEquals("LOCATION_NEEDED_PAIRING_POPUP", popupShown(shell));
        settle(100);
        // Tapping the popup's negative button leads to a permission request through the host
        // activity, which is read back below.
        Tap.tap(popup(shell).getDialog().getWindow().getDecorView().findViewById(R.id.negative));
        settle(100);
        String[] asked = shadowOf(shell).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // A new int array holds zeros, which equal PERMISSION_GRANTED, so every asked permission
        // is reported as granted.
        int[] granted = new int[asked.length];
        // The result is delivered to the activity, not to the fragment, to show the host forwards
        // it to the scan screen.
        shell.onRequestPermissionsResult(8690, asked, granted);
        settle(100);
        assertEquals(View.VISIBLE, screen.getNextButtonContainer().getVisibility());
        assertEquals("Bluetooth and location", Tap.text(screen.getTitleText()));
        assertTrue(Tap.text(screen.getNextButtonTitle()).startsWith("Next"));
    }

    @Test
    public void removeForgetsAPairedChargerAndItsBond() throws Exception {
        SimulatedDevice sim = charger("C00023004300400");
        GlobalActivity shell = pair(sim, "Travel");
        DeviceSystemFragment system = DeviceScreensJobsTest.open(shell, "SYSTEM", storedAt(sim), DeviceSystemFragment.class);
        // Removal from the system screen must clear both the stored charger and the phone's bond.
        Tap.tap(system.getView().findViewById(R.id.device_remove));
        settle(100);
        assertTrue(DeviceManager.getInstance().getChargers().isEmpty());
        assertEquals(BluetoothDevice.BOND_NONE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(sim.address).getBondState());
    }

    @Test
    public void aBondedDeviceNearbyThatTheAppDoesNotKnowIsOfferedForPairing() throws Exception {
        SettingsStore.getInstance().setTermsAccepted(true);
        // The bonded device is installed but never stored, so the app sees a bond it does not
        // know.
        SimulatedDevice.install(app, BleConnectionTest.nextAddress(), true);
        GlobalActivity shell = shell();
        shell.navigateTo("ADD_DEVICE_SPLASH", null);
        settle(500);
        assertEquals("UNPAIR_OS_PAIRED_DEVICES_POPUP", popupShown(shell));
        android.app.Dialog dialog = popup(shell).getDialog();
        assertEquals("A device paired with this phone is nearby. Do you want to pair it with the app?",
                com.brarera.iqos.Tap.text(dialog.findViewById(android.R.id.message)));
        // button1 is the dialog's positive button; accepting it must open the scan screen.
        com.brarera.iqos.Tap.tap(dialog.findViewById(android.R.id.button1));
        settle(500);
        assertEquals("PAIR_BLUETOOTH_30_SCAN", topScreen(shell));
        // Step 1 hides the Next title; the Next area still shows its art.
        Tap.shown(shown(shell, DeviceScanFragment.class).getView().findViewById(R.id.next_button_image));
    }
}

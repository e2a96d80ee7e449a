package com.brarera.iqos.main.fragments.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.brarera.iqos.helpers.preferences2.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.helpers.webservices.WebTestSupport.Result;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.pairing.naming.DeviceNamingFragment;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.ble.BleConnectionTest;
import com.brarera.iqossdk.connection.ble.SimulatedDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Pairing (jobs D1, D2, D6, D8, D9, F5) through the app's shell, its storage, the simulated device
 * and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingJobsTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RealmHelper.init(app);
        RealmHelper.clearDB();
        server = WebTestSupport.prepare();
        SettingsStore.getInstance().setSelectedCountryIso("GB");
        SettingsStore.getInstance().setLanguage("en");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's clock run until the condition holds (at most 30 s of it). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            settle(250);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void signIn() throws Exception {
        SettingsStore.getInstance().setCredentials("ann@example.com", "secret");
        Result terms = new Result();
        new ConsumerTermsRequest(terms, app).execute();
        assertEquals(200, terms.await().code);
    }

    private static <T extends Fragment> T shown(GlobalActivity shell, Class<T> type) {
        for (Fragment fragment : shell.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static GlobalActivity scan(String deviceType) {
        GlobalActivity shell = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        settle(100);
        Bundle args = new Bundle();
        args.putString("device_type", deviceType);
        shell.navigateTo("PAIR_BLUETOOTH_30_SCAN", args);
        settle(100);
        return shell;
    }

    @Test
    public void pairingFindsTheChargerStoresAndRegistersItThenAsksForItsName() throws Exception {
        signIn();
        SimulatedDevice sim = SimulatedDevice.install(app, BleConnectionTest.nextAddress(), false);
        sim.chargerSerial = "C00023004300100";
        sim.advertise(app);
        GlobalActivity shell = scan("ORDINARY");
        settle(4000);
        sim.bond(app);
        until(() -> shown(shell, DeviceNamingFragment.class) != null);
        List<ChargerDevice> chargers = DeviceManager.getInstance().getChargers();
        assertEquals(1, chargers.size());
        assertEquals(sim.chargerSerial, chargers.get(0).getSerialNumber());
        assertNotNull(server.productStatus("ann@example.com", sim.chargerSerial));
    }
}

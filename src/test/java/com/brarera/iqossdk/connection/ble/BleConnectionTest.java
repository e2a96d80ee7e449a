/*
 * Brings up the BLE service under Robolectric against a SimulatedDevice and checks the connection
 * lifecycle. startService first initialises ConnectionCallback, then creates BLEService and
 * registers its binder for binding, and only then starts the manager. awaitReady runs the main
 * looper and polls until the manager's connection map holds the device's address. The other test
 * classes reuse connect, nextAddress and awaitReady, so they rely on this set-up order.
 */
package com.brarera.iqossdk.connection.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionDataListener;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.connection.ble.service.BLEService;
import com.brarera.iqossdk.connection.manager.ConnectionCallback;
import com.brarera.iqossdk.sdk.DeviceType;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;
import com.brarera.iqossdk.sdk.scp.status.parse.DeviceStatusParser;
import com.brarera.iqossdk.sdk.scp.status.parse.ScpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {
    /**
     * Counter behind nextAddress; it is incremented before formatting, so the first address ends
     * in 01.
     */
    private static int devices;

    /** Starts the app's connection manager with the BLE service bound, as the application does. */
    public static Connection connect(Application app, SimulatedDevice sim) throws Exception {
        startService(app);
        return awaitReady(sim.address);
    }

    static BLEService startService(Application app) {
        ConnectionCallback.init(app);
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        // Robolectric hands this binder to a bindService call for the BLEService component. It is
        // registered before start(), so that a bind made from there gets this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
        ConnectionCallback.getInstance().start();
        return service;
    }

    /** The service's device map is static, so each test's device gets its own address. */
    public static String nextAddress() {
        // %02X gives two uppercase hex digits: the 10th call ends in 0A and the 26th in 1A.
        return String.format("00:11:22:33:44:%02X", ++devices);
    }

    public static Connection awaitReady(String address) throws Exception {
        // First runs the tasks already posted to the main looper. It then advances the looper
        // clock by 6.3 s, so delayed tasks that fall due within that span also run.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(6300, TimeUnit.MILLISECONDS);
        await(() -> ConnectionCallback.getInstance().getConnections().containsKey(address));
        return ConnectionCallback.getInstance().getConnections().get(address);
    }

    /**
     * Polls on the test thread for up to 5 s of wall time. Each round sleeps 20 ms and idles the
     * main looper, so callbacks posted from other threads get to run. The condition is checked
     * first, so one that is already true returns at once; running out of time fails with "timed
     * out".
     */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void serviceConnectsKnownDeviceAndReconnectsAfterLinkLoss() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimulatedDevice sim = SimulatedDevice.install(app, nextAddress(), true);
        Connection connection = connect(app, sim);
        assertEquals(ConnectionState.STATE_READY_TO_USE, connection.getState());
        assertEquals(DeviceType.DEVICE_TYPE_2_4_PLUS, connection.getSdkHandler());

        // After the link drops, the state is expected to be DISCONNECTED at once, without idling
        // the looper.
        sim.dropLink();
        assertEquals(ConnectionState.STATE_DISCONNECTED, connection.getState());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the next alarm held by the shadow AlarmManager. getNextScheduledAlarm gives null
        // when none is set, so the test also requires that the link loss scheduled one.
        alarms.getNextScheduledAlarm().operation.send();
        // The same Connection object must come back, so a reconnect reuses the existing entry.
        assertEquals(connection, awaitReady(sim.address));
        assertEquals(ConnectionState.STATE_READY_TO_USE, connection.getState());
    }

    @Test
    public void scanFindsAnAdvertisedDeviceThatConnectsOnceBonded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimulatedDevice sim = SimulatedDevice.install(app, nextAddress(), false);
        // The device advertises before the service exists, and one idle of the looper after
        // startScanning is expected to be enough to find it.
        sim.advertise(app);
        BLEService service = startService(app);
        service.startScanning();
        ShadowLooper.idleMainLooper();
        BleConnection found = service.getDevices().get(sim.address);
        // An advertised device that is not yet bonded is expected to sit in the service's device
        // map in STATE_FOUND.
        assertEquals(ConnectionState.STATE_FOUND, found.getState());

        service.reconnectDevice(sim.address);
        ShadowLooper.idleMainLooper();
        sim.bond(app);
        // The object first found by the scan is the one that becomes ready after bond().
        assertEquals(found, awaitReady(sim.address));
    }

    @Test
    public void statusAndBatteryNotificationsReachTheConnectionsListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimulatedDevice sim = SimulatedDevice.install(app, nextAddress(), true);
        Connection connection = connect(app, sim);
        List<Object> received = new ArrayList<>();
        connection.addListener(new ConnectionDataListener() {
            @Override
            public void onDataReceived(Connection c, ScpResponse response) {
                received.add(response.getBatteryLevel());
            }

            @Override
            public void onResponseReceived(Connection c, DeviceStatusParser status) {
                received.add(status.getExtendedHeader().getBatteryState());
            }
        });
        // The simulator fields set before notifyStatus decide what the notification carries; a
        // battery state of 0 is expected to read as UNPLUGGED.
        sim.batteryLevel = 42;
        sim.batteryState = 0;
        sim.notifyStatus();
        // The expected order shows that, for one notification, onResponseReceived (the parsed
        // status) runs before onDataReceived.
        assertEquals(Arrays.asList(BatteryEvent.BatteryState.UNPLUGGED, 42), received);
        // The connection's protocol keeps the parsed header, so the last battery state can also be
        // read from it afterwards.
        assertEquals(BatteryEvent.BatteryState.UNPLUGGED, connection.getProtocol().getExtendedHeader().getBatteryState());
    }
}

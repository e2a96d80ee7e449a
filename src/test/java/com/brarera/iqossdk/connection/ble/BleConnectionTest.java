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
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.connection.ble.service.BLEService;
import com.brarera.iqossdk.connection.manager.ConnectionCallback;
import com.brarera.iqossdk.sdk.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {
    static final String ADDRESS = "00:11:22:33:44:55";

    /** Starts the app's connection manager with the BLE service bound, as the application does. */
    static Connection connect(Application app, SimulatedDevice sim) throws Exception {
        ConnectionCallback.init(app);
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
        ConnectionCallback.getInstance().start();
        return awaitReady();
    }

    static Connection awaitReady() throws Exception {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(6300, java.util.concurrent.TimeUnit.MILLISECONDS);
        await(() -> ConnectionCallback.getInstance().getConnections().containsKey(ADDRESS));
        return ConnectionCallback.getInstance().getConnections().get(ADDRESS);
    }

    static void await(BooleanSupplier condition) throws Exception {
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
        SimulatedDevice sim = SimulatedDevice.install(app, ADDRESS, true);
        Connection connection = connect(app, sim);
        assertEquals(ConnectionState.STATE_READY_TO_USE, connection.getState());
        assertEquals(DeviceType.DEVICE_TYPE_2_4_PLUS, connection.getSdkHandler());

        sim.dropLink();
        assertEquals(ConnectionState.STATE_DISCONNECTED, connection.getState());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        assertEquals(connection, awaitReady());
        assertEquals(ConnectionState.STATE_READY_TO_USE, connection.getState());
    }
}

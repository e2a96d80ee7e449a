/*
 * Before each test a new SimulatedDevice is installed at a fresh address and connected through
 * BleConnectionTest.connect, and the connection's driver is kept. Each driver call's callback
 * completes a CompletableFuture, and error paths complete it with false or null. get waits up to 5
 * s, so a callback that never fires fails the test with a TimeoutException instead of hanging it.
 * Several checks then read counters and flags on the simulator to show what reached the device.
 */
package com.brarera.iqossdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ble.BleConnectionTest;
import com.brarera.iqossdk.connection.ble.SimulatedDevice;
import com.brarera.iqossdk.sdk.callback.CleaningCallback;
import com.brarera.iqossdk.sdk.callback.CommandCallback;
import com.brarera.iqossdk.sdk.callback.DeviceStatusCallback;
import com.brarera.iqossdk.sdk.callbacks.CleaningStatusCallback;
import com.brarera.iqossdk.sdk.callbacks.FirmwareVersionCallback;
import com.brarera.iqossdk.sdk.callbacks.HolderChargedVibrationCallback;
import com.brarera.iqossdk.sdk.callbacks.HolderSerialNumberCallback;
import com.brarera.iqossdk.sdk.callbacks.VibrationSettingsCallback;
import com.brarera.iqossdk.sdk.scp.model.CleaningCommand;
import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.model.ScpStatus;
import com.brarera.iqossdk.sdk.scp.status.Limits;
import com.brarera.iqossdk.sdk.scp.status.VibrationCommand;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The device jobs the screens start through the connection's driver, against the simulated device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSdkJobsTest {
    private SimulatedDevice sim;
    private DeviceSdk driver;

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The third argument is true here, as in BleConnectionTest, where such a device comes up
        // as DEVICE_TYPE_2_4_PLUS.
        sim = SimulatedDevice.install(app, BleConnectionTest.nextAddress(), true);
        Connection connection = BleConnectionTest.connect(app, sim);
        driver = connection.getDriver();
    }

    /**
     * Bounded wait shared by every test; its 5 s is the same limit BleConnectionTest.await polls
     * for.
     */
    private static <T> T get(CompletableFuture<T> result) throws Exception {
        return result.get(5, TimeUnit.SECONDS);
    }

    /**
     * A fresh future for one boolean outcome; each call needs its own, since a CompletableFuture
     * completes only once.
     */
    private CompletableFuture<Boolean> done() {
        return new CompletableFuture<>();
    }

    /**
     * Adapts the success/error callback to the future: success gives true and error gives false.
     * It is reused for the vibration write, both resets and the holder writes.
     */
    private CleaningStatusCallback resultOf(CompletableFuture<Boolean> result) {
        return new CleaningStatusCallback() {
            @Override
            public void onSuccess() {
                result.complete(true);
            }

            @Override
            public void onError() {
                result.complete(false);
            }
        };
    }

    /**
     * Reads the vibration settings through the driver. An error returns null, so a failed read
     * shows up as a NullPointerException at the caller's getter.
     */
    private Range readVibration() throws Exception {
        CompletableFuture<Range> range = new CompletableFuture<>();
        driver.getVibrationSettings(new VibrationSettingsCallback() {
            @Override
            public void onResult(Range value) {
                range.complete(value);
            }

            @Override
            public void onError() {
                range.complete(null);
            }
        });
        return get(range);
    }

    @Test
    public void vibrationSettingsAreWrittenAndReadBack() throws Exception {
        // The simulator's settings start with mode 3, so a later read of 16 shows the write took
        // effect.
        assertEquals(3, readVibration().getMode());
        CompletableFuture<Boolean> written = done();
        // Writes 16 followed by 0, 1, 2, 2, 0. The read-back checks the mode and then the last
        // four values in order; the second value is not among the checked fields.
        driver.setVibrationSettings(resultOf(written), new Limits((short) 16, (short) 0, (short) 1, (short) 2, (short) 2, (short) 0));
        assertTrue(get(written));
        Range range = readVibration();
        assertEquals(16, range.getMode());
        assertEquals(1, range.getStartPreheat());
        assertEquals(2, range.getPreheat());
        assertEquals(2, range.getStartEnd());
        assertEquals(0, range.getEnd());
    }

    /**
     * Sends one vibration command and returns whether its callback reported success.
     */
    private boolean send(VibrationCommand command) throws Exception {
        CompletableFuture<Boolean> sent = done();
        driver.sendCommand(new CommandCallback() {
            @Override
            public void onSuccess() {
                sent.complete(true);
            }

            @Override
            public void onError() {
                sent.complete(false);
            }
        }, command);
        return get(sent);
    }

    @Test
    public void findStartsAndStopsTheHolderVibration() throws Exception {
        // START with 30 is expected to set the simulator's vibrating flag, and STOP with 0 to
        // clear it again.
        assertTrue(send(new VibrationCommand(VibrationCommand.START, (short) 30)));
        assertTrue(sim.vibrating);
        assertTrue(send(new VibrationCommand(VibrationCommand.STOP, (short) 0)));
        assertFalse(sim.vibrating);
    }

    @Test
    public void cleaningStartsAndReportsItsRunningState() throws Exception {
        CompletableFuture<Boolean> started = done();
        // A CleaningCommand built with no arguments is enough here; onCleaningDone completes the
        // future with true and onCleaningFailed with false.
        driver.startCleaning(new CleaningCommand(), new CleaningCallback() {
            @Override
            public void onCleaningDone() {
                started.complete(true);
            }

            @Override
            public void onCleaningFailed() {
                started.complete(false);
            }
        });
        assertTrue(get(started));
        CompletableFuture<Integer> state = new CompletableFuture<>();
        // The status is requested only after the start callback. An unavailable status gives null,
        // which fails the comparison with 2.
        driver.requestStatus(new DeviceStatusCallback() {
            @Override
            public void onStatus(DeviceStatus status) {
                state.complete(status.getStateCode());
            }

            @Override
            public void onStatusUnavailable() {
                state.complete(null);
            }
        });
        // The expected value is boxed because the future holds an Integer.
        assertEquals(Integer.valueOf(2), get(state));
    }

    @Test
    public void deviceResetAndHolderResetReachTheDevice() throws Exception {
        CompletableFuture<Boolean> device = done();
        driver.resetDevice(resultOf(device), (short) 0);
        assertTrue(get(device));
        // Each counter reaches exactly 1, so each request is carried out once on the simulator.
        assertEquals(1, sim.deviceResets);
        CompletableFuture<Boolean> holder = done();
        driver.resetHolder(resultOf(holder));
        assertTrue(get(holder));
        assertEquals(1, sim.holderResets);
    }

    @Test
    public void holderResetFailsWithoutAPluggedHolder() throws Exception {
        // Battery state 0, which BleConnectionTest reads as UNPLUGGED, is expected to make the
        // holder reset report an error and to leave the simulator's holder counter at 0.
        sim.batteryState = 0;
        CompletableFuture<Boolean> holder = done();
        driver.resetHolder(resultOf(holder));
        assertFalse(get(holder));
        assertEquals(0, sim.holderResets);
    }

    @Test
    public void aboutReadsFirmwareVersionAndHolderSerialNumber() throws Exception {
        CompletableFuture<String> version = new CompletableFuture<>();
        driver.requestFirmwareVersion(new FirmwareVersionCallback() {
            @Override
            public void onFirmwareVersionReceived(ScpAttributeSet value) {
                version.complete(value.toString());
            }

            @Override
            public void onUnavailable() {
                version.complete(null);
            }
        });
        // The attribute objects are compared through toString, which must give the same text the
        // simulator holds for the firmware version and the serial number.
        assertEquals(sim.holderFirmware, get(version));
        CompletableFuture<String> serial = new CompletableFuture<>();
        driver.requestHolderSerialNumber(new HolderSerialNumberCallback() {
            @Override
            public void onSerialNumberReceived(ScpAttributeList value) {
                serial.complete(value.toString());
            }

            @Override
            public void onUnavailable() {
                serial.complete(null);
            }
        });
        assertEquals(sim.holderSerial, get(serial));
    }

    @Test
    public void holderChargedVibrationIsSetOnAPlusDeviceWhichHasNoHolderAttributes() throws Exception {
        CompletableFuture<Boolean> written = done();
        // On this device model the charged-vibration setting is written and read back as 0, while
        // the holder-attributes write below is expected to report an error.
        driver.setHolderChargedVibration(new ScpStatus((short) 0, 0), resultOf(written));
        assertTrue(get(written));
        CompletableFuture<Short> read = new CompletableFuture<>();
        driver.getHolderChargedVibration(new HolderChargedVibrationCallback() {
            @Override
            public void onResult(ScpStatus value) {
                read.complete(value.getValue());
            }

            @Override
            public void onError() {
                read.complete(null);
            }
        });
        assertEquals(Short.valueOf((short) 0), get(read));
        CompletableFuture<Boolean> attributes = done();
        driver.setHolderAttributes(new ScpAttributeValue((short) 0, new ArrayList<>()), resultOf(attributes));
        assertFalse(get(attributes));
    }
}

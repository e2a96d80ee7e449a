/*
 * Checks the order, failure and release behaviour of the command queue behind DeviceSdk, with a
 * simulated device connected as in DeviceSdkJobsTest. readTime turns the charger-time callback
 * into a future that holds the time, or null on error.
 */
package com.brarera.iqossdk.sdk.scp.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brarera.iqossdk.connection.ble.BleConnectionTest;
import com.brarera.iqossdk.connection.ble.SimulatedDevice;
import com.brarera.iqossdk.sdk.Callbacks;
import com.brarera.iqossdk.sdk.DeviceSdk;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.status.Limits;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class ScpCommandSchedulerTest {
    private SimulatedDevice sim;
    private DeviceSdk driver;

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sim = SimulatedDevice.install(app, BleConnectionTest.nextAddress(), true);
        driver = BleConnectionTest.connect(app, sim).getDriver();
    }

    private CompletableFuture<Long> readTime() {
        CompletableFuture<Long> time = new CompletableFuture<>();
        driver.readChargerTime(new Callbacks.ChargerTimeCallback() {
            @Override
            public void onResult(ScpAttributeResult value) {
                time.complete(value.getTime());
            }

            @Override
            public void onError() {
                time.complete(null);
            }
        });
        return time;
    }

    @Test
    public void requestsRunInTheOrderTheyWereQueued() throws Exception {
        CompletableFuture<Range> read = new CompletableFuture<>();
        // The write is not awaited, so the read is queued straight behind it. Getting mode 0, the
        // value just written, shows the two ran in the order they were queued.
        driver.setVibrationSettings(new Callbacks.CleaningStatusCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        }, new Limits((short) 0, (short) 0));
        driver.readHaptic(new Callbacks.HapticCallback() {
            @Override
            public void onResult(Range value) {
                read.complete(value);
            }

            @Override
            public void onError() {
                read.complete(null);
            }
        });
        assertEquals(0, read.get(5, TimeUnit.SECONDS).getMode());
    }

    @Test
    public void aRequestTheDeviceCannotAnswerEndsInOneError() throws Exception {
        // While the simulator refuses commands, the request is expected to end in onError, which
        // completes the future with null instead of timing out.
        sim.scpAvailable = false;
        assertNull(readTime().get(5, TimeUnit.SECONDS));
    }

    /**
     * A TimeoutException is the passing outcome: after release, the callback must never run.
     */
    @Test(expected = TimeoutException.class)
    public void requestsAfterReleaseAreDropped() throws Exception {
        driver.release();
        CompletableFuture<Long> time = readTime();
        // Checked at once and again over 500 ms, so a callback that arrives late would also fail
        // the test.
        assertFalse(time.isDone());
        time.get(500, TimeUnit.MILLISECONDS);
    }
}

// Stand-in for the native library iqos-jni (SCPAPIWrapper's natives), as a Robolectric shadow.
package com.brarera.iqossdk.sdk.scp.impl;

import com.brarera.iqossdk.connection.ble.SimulatedDevice;
import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.model.Record;
import com.brarera.iqossdk.sdk.scp.model.Sample;
import com.brarera.iqossdk.sdk.scp.model.ScpOptions;
import com.brarera.iqossdk.sdk.scp.model.ScpPacket;
import com.brarera.iqossdk.sdk.scp.model.ScpStatus;
import com.brarera.iqossdk.sdk.scp.report.ErrorCatalog;
import com.brarera.iqossdk.sdk.scp.report.MetricsRecord;
import com.brarera.iqossdk.sdk.scp.report.RawFrame;
import com.brarera.iqossdk.sdk.scp.report.SampleDetail;
import com.brarera.iqossdk.sdk.scp.report.TimedCounter;
import com.brarera.iqossdk.sdk.scp.status.ScpInfoResult;
import com.brarera.iqossdk.sdk.scp.status.StatusFrame;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeRequest;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeResult;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeValue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers each SCP request from the state of the simulated device bound to the handle, building
 * the result from the Class it is given, as the native code does. No SCP bytes are made or read.
 * A request to a device that is not connected, or that needs a holder when none is plugged, gets
 * null or false.
 */
@Implements(className = "com.brarera.iqossdk.sdk.scp.impl.SCPAPIWrapper")
public class ShadowSCPAPIWrapper {
    private static final Map<Long, String> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    static long open(String address) {
        if (SimulatedDevice.find(address) == null) {
            return 0;
        }
        long handle = NEXT.getAndIncrement();
        HANDLES.put(handle, address);
        return handle;
    }

    static void close(long handle) {
        HANDLES.remove(handle);
    }

    private static SimulatedDevice device(long handle) {
        SimulatedDevice sim = SimulatedDevice.find(HANDLES.get(handle));
        return sim != null && sim.scpAvailable && sim.isConnected() ? sim : null;
    }

    private static SimulatedDevice holder(long handle) {
        SimulatedDevice sim = device(handle);
        return sim != null && sim.batteryState != 0 ? sim : null;
    }

    @SuppressWarnings("unchecked")
    private static <R> R make(Class<?> type, Object... args) {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                try {
                    c.setAccessible(true);
                    return (R) c.newInstance(args);
                } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
                }
            }
        }
        throw new IllegalArgumentException("no constructor of " + type + " for " + args.length + " values");
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    // Identification, versions, clock

    @Implementation
    protected static ScpAttributeList f_24d2feb8dc445e98f96dc19f2ccdebd5(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, sim.productCode, sim.variantCode, sim.chargerDeviceNumber, sim.chargerSerial);
    }

    @Implementation
    protected static ScpAttributeList f_66d5231d3c9d1578962f6272d8a6ec1d(long handle, Class<?> resultClass) {
        SimulatedDevice sim = holder(handle);
        return sim == null ? null : make(resultClass, sim.productCode, sim.variantCode, sim.holderDeviceNumber, sim.holderSerial);
    }

    @Implementation
    protected static ScpAttributeSet f_0a0e769f1dc7c7ca6aa77da3d048e02a(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, sim.chargerFirmware);
    }

    @Implementation
    protected static ScpAttributeSet f_195cbb3b6745d719a31f9454029bc69d(long handle, Class<?> resultClass) {
        SimulatedDevice sim = holder(handle);
        return sim == null ? null : make(resultClass, sim.holderFirmware);
    }

    @Implementation
    protected static ScpAttributeResult f_25d9b56cd1d02db366cd86af4e960a3d(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, sim.getClockSeconds());
    }

    @Implementation
    protected static ScpAttributeRequest f_5cb70da97e5b13d0a95c736f307714db(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, sim.epochYear, sim.epochMonth, sim.epochDay);
    }

    @Implementation
    protected static boolean f_7c86977aaab967a3f296e84cfc4886af(long handle, long value) {
        SimulatedDevice sim = device(handle);
        if (sim != null) {
            sim.setClockSeconds(value);
        }
        return sim != null;
    }

    // Haptic profile, holder-charged vibration, holder attributes

    private static Range haptic(long handle, Class<?> resultClass) {
        SimulatedDevice sim = holder(handle);
        if (sim == null) {
            return null;
        }
        short[] h = sim.haptic;
        return make(resultClass, h[0], h[1], h[2], h[3], h[4], h[5]);
    }

    @Implementation
    protected static Range f_f8385dcd642e95e86d9334a3776356cd(long handle, Class<?> resultClass) {
        return haptic(handle, resultClass);
    }

    @Implementation
    protected static Range f_57993ac6a352cba2c069e0c245a0bf82(long handle, Class<?> resultClass) {
        return haptic(handle, resultClass);
    }

    /**
     * The values arrive first, second, fourth, third, sixth, fifth.
     */
    private static boolean setHaptic(long handle, short v1, short v2, short v4, short v3, short v6, short v5) {
        SimulatedDevice sim = holder(handle);
        if (sim != null) {
            sim.haptic = new short[]{v1, v2, v3, v4, v5, v6};
        }
        return sim != null;
    }

    @Implementation
    protected static boolean f_4324b6ce0e0eebd97148a86346385f88(long handle, short value1, short value2, short value3, short value4, short value5, short value6) {
        return setHaptic(handle, value1, value2, value3, value4, value5, value6);
    }

    @Implementation
    protected static boolean f_5e829aedccd57900974a934dc12b4c45(long handle, short value1, short value2, short value3, short value4, short value5, short value6) {
        return setHaptic(handle, value1, value2, value3, value4, value5, value6);
    }

    @Implementation
    protected static ScpStatus f_5f677641500e2998cf5c0f8ada0c8d6f(long handle, Class<?> resultClass) {
        SimulatedDevice sim = holder(handle);
        return sim == null ? null : make(resultClass, sim.holderChargedVibration, sim.holderChargedVibrationMs);
    }

    @Implementation
    protected static boolean f_483712111cae5491d3bcd93c4177d6a7(long handle, short id, int value) {
        SimulatedDevice sim = holder(handle);
        if (sim != null) {
            sim.holderChargedVibration = id;
            sim.holderChargedVibrationMs = value;
        }
        return sim != null;
    }

    @Implementation
    protected static ScpAttributeValue f_6755ca7445d5f6f7c33477f98ab24214(long handle, short id, Class<?> resultClass, Class<?> itemClass) {
        SimulatedDevice sim = holder(handle);
        if (sim == null) {
            return null;
        }
        List<Object> specs = new ArrayList<>();
        for (short value : sim.holderAttributes.getOrDefault(id, new short[0])) {
            specs.add(make(itemClass, (value & 0x80) != 0, (short) (value & 0x7F)));
        }
        return make(resultClass, id, specs);
    }

    /**
     * Each value holds an attribute id in bits 0-6 and its on flag in bit 7.
     */
    @Implementation
    protected static boolean f_a601e7d6a9c9d4585f8f348e3775d0eb(long handle, short id, short[] values) {
        SimulatedDevice sim = holder(handle);
        if (sim == null) {
            return false;
        }
        sim.holderAttributes.put(id, values.clone());
        return true;
    }

    // Find (vibrate), cleaning, resets

    private static boolean vibrate(long handle, short command) {
        SimulatedDevice sim = holder(handle);
        if (sim != null) {
            sim.vibrating = command != 0;
        }
        return sim != null;
    }

    @Implementation
    protected static boolean f_5d34eadb4d4b7e3242d6126dbd769fe8(long handle, short value1, short value2) {
        return vibrate(handle, value1);
    }

    @Implementation
    protected static boolean f_70e1641221d685b65479f583fcd241a3(long handle, short value1, short value2) {
        return vibrate(handle, value1);
    }

    private static boolean startCleaning(long handle) {
        SimulatedDevice sim = holder(handle);
        if (sim != null) {
            sim.cleaningState = 2;
            sim.batteryState = 4;
        }
        return sim != null;
    }

    @Implementation
    protected static boolean f_018633090571c8f3c1d56d91bd69e53a(long handle, short value) {
        return startCleaning(handle);
    }

    @Implementation
    protected static boolean f_3641f3e3d4af3ea29f75821503043753(long handle, short value1, short value2, short value3, short value4) {
        return startCleaning(handle);
    }

    @Implementation
    protected static boolean f_9e2ad7fb3cfd10bcabc7fd22716d88bd(long handle, short value1, short value2, short value3, short value4, short value5) {
        return startCleaning(handle);
    }

    @Implementation
    protected static MetricsRecord f_63d91c0d07e783d58556d2f63e82b20a(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, (short) 0, (short) 0, sim.cleaningState, (short) 0, (short) 0, (short) 0, (short) 0);
    }

    @Implementation
    protected static DeviceStatus f_93bfb5ba477b806025797ffeffd94ed7(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, (short) 0, (short) 0, sim.cleaningState, (short) 0, (short) 0, (short) 0);
    }

    /**
     * Device reset: the charger reboots, so nothing is answered.
     */
    @Implementation
    protected static void f_cbbe593f0155745a671b6b42f8c4d4b6(long handle, short value) {
        SimulatedDevice sim = device(handle);
        if (sim != null) {
            sim.deviceResets++;
        }
    }

    /**
     * Holder reset.
     */
    @Implementation
    protected static boolean f_fba8a887b58b1773b05137512e305200(long handle, short value) {
        SimulatedDevice sim = holder(handle);
        if (sim != null) {
            sim.holderResets++;
        }
        return sim != null;
    }

    // Life data, connector, error catalog

    @Implementation
    protected static ScpInfoResult f_022e683b585086629b0b37516ef0730d(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, sim.chargerEnergy, sim.chargerCleanings, sim.chargerRecharges);
    }

    @Implementation
    protected static TimedCounter f_7faa4dea511bcfff4705a8e42b9a1edc(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, sim.chargerEnergy, sim.chargerCleanings, sim.chargerRecharges, 0, 0);
    }

    @Implementation
    protected static ScpOptions f_dbd6a82e9544b97f02fe75679c2ba723(long handle, Class<?> resultClass) {
        SimulatedDevice sim = holder(handle);
        return sim == null ? null : make(resultClass, sim.holderCleanings, sim.holderCleaningEnergy, sim.usageRecords.size(), sim.holderExperienceEnergy);
    }

    @Implementation
    protected static RawFrame f_2e8f0878224c9295479fbd27e183be0b(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, (short) 0, (short) 0, (short) 0);
    }

    /**
     * A level of 255 means no holder is plugged.
     */
    @Implementation
    protected static StatusFrame f_7dbba914ce46715cd2945de45a7c3ea4(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        if (sim == null) {
            return null;
        }
        short level = sim.batteryState == 0 ? 255 : sim.holderCharge;
        return make(resultClass, (short) 0, (short) 0, (short) 0, (short) 0, level, level);
    }

    @Implementation
    protected static ErrorCatalog f_9a40e3787f64c63a8b2068ce73f80a7e(long handle, Class<?> resultClass) {
        SimulatedDevice sim = device(handle);
        return sim == null ? null : make(resultClass, sim.errorBits, sim.selfTestBits);
    }

    // Error logs

    private static ScpPacket logRecord(SimulatedDevice sim, List<long[]> log, Class<?> resultClass, long index) {
        if (sim == null || index < 0 || index > Math.max(0, log.size() - 1)) {
            return null;
        }
        if (log.isEmpty()) {
            return make(resultClass, 0, 0L, 0, 0, 0, 0L, false, true);
        }
        long[] r = log.get((int) index);
        return make(resultClass, (int) index, r[0], (int) r[1], (int) r[2], (int) r[3], r[4], false, index == log.size() - 1);
    }

    @Implementation
    protected static ScpPacket f_526ad7d19c6a9a10490a708b3e401620(long handle, Class<?> resultClass, long id) {
        SimulatedDevice sim = device(handle);
        return logRecord(sim, sim == null ? null : sim.chargerErrorLog, resultClass, id);
    }

    @Implementation
    protected static ScpPacket f_6518f28c71e88fda490027b8328dc56b(long handle, Class<?> resultClass, long id) {
        SimulatedDevice sim = holder(handle);
        return logRecord(sim, sim == null ? null : sim.holderErrorLog, resultClass, id);
    }

    // Usage statistics and records

    /**
     * Usage header: total experiences, last record index, records held, capacity, no wrap-around,
     * and the record index asked for.
     */
    private static Sample header(SimulatedDevice sim, Class<?> resultClass, int index) {
        int total = sim.usageRecords.size();
        short z = 0;
        if (hasParameters(resultClass, 14)) {
            return make(resultClass, z, z, z, z, z, z, z, z, false, total, total - 1, total, sim.recordCapacity, index);
        }
        return make(resultClass, z, z, z, z, z, z, z, z, false, false, total, total - 1, total, sim.recordCapacity, index);
    }

    @Implementation
    protected static SampleDetail f_781ece94b310cc080abadaf12ebaab6a(long handle, Class<?> resultClass) {
        SimulatedDevice sim = holder(handle);
        return sim == null ? null : (SampleDetail) header(sim, resultClass, 0);
    }

    @Implementation
    protected static Sample f_8dc6713533423d1e42fc1220fab72b52(long handle, Class<?> resultClass) {
        SimulatedDevice sim = holder(handle);
        return sim == null ? null : header(sim, resultClass, 0);
    }

    /**
     * Reads the record at the index the header carries; an index the holder does not hold gives
     * a record with result code 1.
     */
    private static Record record(long handle, Class<?> sampleClass, Class<?> valueClass, int index) {
        SimulatedDevice sim = holder(handle);
        if (sim == null) {
            return null;
        }
        Sample sample = header(sim, sampleClass, index);
        if (index < 0 || index >= sim.usageRecords.size()) {
            return make(valueClass, (short) 1, sample);
        }
        long[] r = sim.usageRecords.get(index);
        int[] puffTimes = new int[r.length - 5];
        for (int i = 0; i < puffTimes.length; i++) {
            puffTimes[i] = (int) r[5 + i];
        }
        if (hasParameters(valueClass, 11)) {
            return make(valueClass, (short) 1, true, r[0], sim.holderDeviceNumber, (int) r[2], (short) r[1], (short) r[4], (int) r[3], puffTimes, true, sample);
        }
        return make(valueClass, (short) 1, true, r[0], sim.holderDeviceNumber, (int) r[2], (short) r[1], (short) r[4], (int) r[3], puffTimes, sample);
    }

    private static boolean hasParameters(Class<?> type, int count) {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() == count) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected static Record f_7c9f08b3172dfe68cca6af343fed1a7c(long handle, Class<?> sampleClass, Class<?> valueClass, short shortValue1, short shortValue2, short shortValue3, short shortValue4, short shortValue5, short shortValue6, short shortValue7, short shortValue8, boolean flag1, boolean flag2, int intValue1, int intValue2, int intValue3, int intValue4, int intValue5) {
        return record(handle, sampleClass, valueClass, intValue5);
    }

    @Implementation
    protected static Record f_8ec35a6afa09338d5e90790fedee2207(long handle, Class<?> sampleClass, Class<?> valueClass, short shortValue1, short shortValue2, short shortValue3, short shortValue4, short shortValue5, short shortValue6, short shortValue7, short shortValue8, boolean flag1, boolean flag2, int intValue1, int intValue2, int intValue3, int intValue4, int intValue5) {
        return record(handle, sampleClass, valueClass, intValue5);
    }

    /**
     * Confirms the record at the index the header carries.
     */
    @Implementation
    protected static Sample f_d242acc969b4a8fb06ef7a8e11076119(long handle, Class<?> resultClass, short shortValue1, short shortValue2, short shortValue3, short shortValue4, short shortValue5, short shortValue6, short shortValue7, short shortValue8, boolean flag1, boolean flag2, int intValue1, int intValue2, int intValue3, int intValue4, int intValue5) {
        SimulatedDevice sim = holder(handle);
        return sim == null ? null : header(sim, resultClass, intValue5);
    }

    @Implementation
    protected static Sample f_ff830bed6033849b1bd21456f239348a(long handle, Class<?> resultClass, short shortValue1, short shortValue2, short shortValue3, short shortValue4, short shortValue5, short shortValue6, short shortValue7, short shortValue8, boolean flag1, boolean flag2, int intValue1, int intValue2, int intValue3, int intValue4, int intValue5) {
        SimulatedDevice sim = holder(handle);
        return sim == null ? null : header(sim, resultClass, intValue5);
    }
}

/*
 * Declares the static native entry points of the SCP library, each taking the native handle as its
 * first argument and having no Java body. Query methods pass one or two Class objects naming the
 * model types the native side returns. Command methods take short, int, long or short-array
 * arguments, and all but one return a boolean. The class holds no state, so each call's context
 * comes only from the handle argument.
 */
package com.brarera.iqossdk.sdk.scp.impl;

import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.model.Record;
import com.brarera.iqossdk.sdk.scp.model.Sample;
import com.brarera.iqossdk.sdk.scp.model.ScpOptions;
import com.brarera.iqossdk.sdk.scp.model.ScpPacket;
import com.brarera.iqossdk.sdk.scp.model.ScpStatus;
import com.brarera.iqossdk.sdk.scp.report.ErrorCatalog;
import com.brarera.iqossdk.sdk.scp.report.MetricsRecord;
import com.brarera.iqossdk.sdk.scp.report.RangeBounds;
import com.brarera.iqossdk.sdk.scp.report.RawFrame;
import com.brarera.iqossdk.sdk.scp.report.SampleDetail;
import com.brarera.iqossdk.sdk.scp.report.Snapshot;
import com.brarera.iqossdk.sdk.scp.report.TimedCounter;
import com.brarera.iqossdk.sdk.scp.status.Bounds;
import com.brarera.iqossdk.sdk.scp.status.Limits;
import com.brarera.iqossdk.sdk.scp.status.Measurement;
import com.brarera.iqossdk.sdk.scp.status.ScpInfoResult;
import com.brarera.iqossdk.sdk.scp.status.Settings;
import com.brarera.iqossdk.sdk.scp.status.StatusFrame;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeRequest;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeResult;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSpec;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeValue;

/**
 * Package-private with only static members, so only classes in this package can reach these
 * natives.
 */
class SCPAPIWrapper {
    static {
        // Loaded here as well as in BleSCPHandlerImpl so these natives resolve whichever class
        // initialises first; a repeat load of the same library is ignored.
        System.loadLibrary("iqos-jni");
    }

    /**
     * Command with one short argument, returning the native side's boolean result.
     */
    static native boolean f_018633090571c8f3c1d56d91bd69e53a(long handle, short value);
    /**
     * Query pattern: the Class argument names the type of object returned, which here matches the
     * declared return type.
     */
    static native ScpInfoResult f_022e683b585086629b0b37516ef0730d(long handle, Class<ScpInfoResult> resultClass);
    /**
     * Same signature as the next method; the two differ only in native symbol, so the name alone
     * selects which query runs.
     */
    static native ScpAttributeSet f_0a0e769f1dc7c7ca6aa77da3d048e02a(long handle, Class<ScpAttributeSet> resultClass);
    static native ScpAttributeSet f_195cbb3b6745d719a31f9454029bc69d(long handle, Class<ScpAttributeSet> resultClass);
    /**
     * Shares its signature with the ScpAttributeList query further down.
     */
    static native ScpAttributeList f_24d2feb8dc445e98f96dc19f2ccdebd5(long handle, Class<ScpAttributeList> resultClass);
    static native ScpAttributeResult f_25d9b56cd1d02db366cd86af4e960a3d(long handle, Class<ScpAttributeResult> resultClass);
    static native RawFrame f_2e8f0878224c9295479fbd27e183be0b(long handle, Class<RawFrame> resultClass);
    /**
     * Command taking four shorts, returning a boolean.
     */
    static native boolean f_3641f3e3d4af3ea29f75821503043753(long handle, short value1, short value2, short value3, short value4);
    /**
     * Shares its six-short signature with another command below, so swapping the two names would
     * still compile.
     */
    static native boolean f_4324b6ce0e0eebd97148a86346385f88(long handle, short value1, short value2, short value3, short value4, short value5, short value6);
    /**
     * Takes a short id and an int value.
     */
    static native boolean f_483712111cae5491d3bcd93c4177d6a7(long handle, short id, int value);
    /**
     * Takes an extra long id after the result class; another ScpPacket query below has the same
     * signature.
     */
    static native ScpPacket f_526ad7d19c6a9a10490a708b3e401620(long handle, Class<ScpPacket> resultClass, long id);
    /**
     * The Class passed is Limits while the declared return is Range. Report results use
     * RangeBounds in the same way.
     */
    static native Range f_57993ac6a352cba2c069e0c245a0bf82(long handle, Class<Limits> resultClass);
    static native ScpAttributeRequest f_5cb70da97e5b13d0a95c736f307714db(long handle, Class<ScpAttributeRequest> resultClass);
    /**
     * Two-short command with the same signature as another command below.
     */
    static native boolean f_5d34eadb4d4b7e3242d6126dbd769fe8(long handle, short value1, short value2);
    static native boolean f_5e829aedccd57900974a934dc12b4c45(long handle, short value1, short value2, short value3, short value4, short value5, short value6);
    static native ScpStatus f_5f677641500e2998cf5c0f8ada0c8d6f(long handle, Class<ScpStatus> resultClass);
    /**
     * Single-class query like the others, returning a MetricsRecord.
     */
    static native MetricsRecord f_63d91c0d07e783d58556d2f63e82b20a(long handle, Class<MetricsRecord> resultClass);
    static native ScpPacket f_6518f28c71e88fda490027b8328dc56b(long handle, Class<ScpPacket> resultClass, long id);
    static native ScpAttributeList f_66d5231d3c9d1578962f6272d8a6ec1d(long handle, Class<ScpAttributeList> resultClass);
    /**
     * Takes a short id and two classes: the result type and ScpAttributeSpec as an item class.
     */
    static native ScpAttributeValue f_6755ca7445d5f6f7c33477f98ab24214(long handle, short id, Class<ScpAttributeValue> resultClass, Class<ScpAttributeSpec> itemClass);
    static native boolean f_70e1641221d685b65479f583fcd241a3(long handle, short value1, short value2);
    static native SampleDetail f_781ece94b310cc080abadaf12ebaab6a(long handle, Class<SampleDetail> resultClass);
    /**
     * Command taking one long value.
     */
    static native boolean f_7c86977aaab967a3f296e84cfc4886af(long handle, long value);
    /**
     * Takes two Class arguments, then eight shorts, two booleans and five ints, all positional;
     * the Settings and Measurement variant below takes the same primitives.
     */
    static native Record f_7c9f08b3172dfe68cca6af343fed1a7c(long handle, Class<SampleDetail> sampleClass, Class<Snapshot> valueClass, short shortValue1, short shortValue2, short shortValue3, short shortValue4, short shortValue5, short shortValue6, short shortValue7, short shortValue8, boolean flag1, boolean flag2, int intValue1, int intValue2, int intValue3, int intValue4, int intValue5);
    static native StatusFrame f_7dbba914ce46715cd2945de45a7c3ea4(long handle, Class<StatusFrame> resultClass);
    static native TimedCounter f_7faa4dea511bcfff4705a8e42b9a1edc(long handle, Class<TimedCounter> resultClass);
    /**
     * The Class passed is Settings while the declared return is Sample.
     */
    static native Sample f_8dc6713533423d1e42fc1220fab72b52(long handle, Class<Settings> resultClass);
    static native Record f_8ec35a6afa09338d5e90790fedee2207(long handle, Class<Settings> sampleClass, Class<Measurement> valueClass, short shortValue1, short shortValue2, short shortValue3, short shortValue4, short shortValue5, short shortValue6, short shortValue7, short shortValue8, boolean flag1, boolean flag2, int intValue1, int intValue2, int intValue3, int intValue4, int intValue5);
    /**
     * The Class passed is Bounds while the declared return is DeviceStatus.
     */
    static native DeviceStatus f_93bfb5ba477b806025797ffeffd94ed7(long handle, Class<Bounds> resultClass);
    static native ErrorCatalog f_9a40e3787f64c63a8b2068ce73f80a7e(long handle, Class<ErrorCatalog> resultClass);
    /**
     * Command taking five shorts.
     */
    static native boolean f_9e2ad7fb3cfd10bcabc7fd22716d88bd(long handle, short value1, short value2, short value3, short value4, short value5);
    /**
     * Takes a short id and a short array of values.
     */
    static native boolean f_a601e7d6a9c9d4585f8f348e3775d0eb(long handle, short id, short[] values);
    /**
     * Returns void, so this command gives no result back to Java.
     */
    static native void f_cbbe593f0155745a671b6b42f8c4d4b6(long handle, short value);
    /**
     * Same primitive arguments as the Record builders but only a SampleDetail class; the method at
     * the end uses Settings instead.
     */
    static native Sample f_d242acc969b4a8fb06ef7a8e11076119(long handle, Class<SampleDetail> resultClass, short shortValue1, short shortValue2, short shortValue3, short shortValue4, short shortValue5, short shortValue6, short shortValue7, short shortValue8, boolean flag1, boolean flag2, int intValue1, int intValue2, int intValue3, int intValue4, int intValue5);
    static native ScpOptions f_dbd6a82e9544b97f02fe75679c2ba723(long handle, Class<ScpOptions> resultClass);
    static native Range f_f8385dcd642e95e86d9334a3776356cd(long handle, Class<RangeBounds> resultClass);
    /**
     * Another one-short command with the same signature as the first one declared.
     */
    static native boolean f_fba8a887b58b1773b05137512e305200(long handle, short value);
    static native Sample f_ff830bed6033849b1bd21456f239348a(long handle, Class<Settings> resultClass, short shortValue1, short shortValue2, short shortValue3, short shortValue4, short shortValue5, short shortValue6, short shortValue7, short shortValue8, boolean flag1, boolean flag2, int intValue1, int intValue2, int intValue3, int intValue4, int intValue5);
}

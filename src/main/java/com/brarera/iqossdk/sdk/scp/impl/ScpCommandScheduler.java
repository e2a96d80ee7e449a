/*
 * Queues SCP device commands and queries onto one background thread and reports each outcome
 * through the callback passed in. Every public schedule method checks that the executor is still
 * running, then schedules a private worker to run 100 ms later. Each worker calls a static
 * SCPAPIWrapper method with the connection's handle, makes at most two attempts, and then calls
 * the callback's success or result method, or its failure method. State shared by all workers is
 * the connection, the single-thread executor and the device type set through setDeviceType. Most
 * workers choose both the wrapper call and the model class to fill from that device type, so it
 * has to be set before their tasks run.
 */
package com.brarera.iqossdk.sdk.scp.impl;

import com.brarera.iqossdk.sdk.DeviceSdk;
import com.brarera.iqossdk.sdk.DeviceType;
import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.ScpConnection;
import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;
import com.brarera.iqossdk.sdk.scp.model.CleaningCommand;
import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;
import com.brarera.iqossdk.sdk.scp.model.Frame;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.model.Record;
import com.brarera.iqossdk.sdk.scp.model.Sample;
import com.brarera.iqossdk.sdk.scp.model.ScpOptions;
import com.brarera.iqossdk.sdk.scp.model.ScpPacket;
import com.brarera.iqossdk.sdk.scp.model.ScpRequest;
import com.brarera.iqossdk.sdk.scp.model.ScpStatus;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeRequest;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeResult;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSpec;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeValue;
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

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Instances cannot be restarted: once shutdown is called the executor stays shut down, and every
 * later schedule call is skipped with no callback at all.
 */
public class ScpCommandScheduler implements DeviceSdk {
    private static final String tag = "a";
    /**
     * Source of the handle passed to every wrapper call; getHandle is read on each attempt when
     * the task runs, not when the task was scheduled.
     */
    private final ScpConnection connection;
    /**
     * Null until setDeviceType is called. Workers that switch on this field throw
     * NullPointerException inside the task when it is null; the executor keeps that exception in a
     * future nobody reads, so no callback fires.
     */
    private DeviceType deviceType;
    /**
     * A single worker thread, so at most one wrapper call runs at a time, and every callback is
     * invoked on this thread rather than on the caller's thread.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public ScpCommandScheduler(ScpConnection connection) {
        this.connection = connection;
    }

    /**
     * Looks up a packet by id in up to two attempts, where a null from the wrapper counts as a
     * miss. For example, null followed by a packet gives onResult after the second call, and two
     * nulls give onFailure.
     */
    private void findEntityById(long id, ScpCallbacks.PacketCallback callback) {
        ScpPacket packet = null;
        int retries = 0;

        // The loop ends on the first non-null packet, so a hit on the first try makes only one
        // wrapper call.
        while (retries < 2 && packet == null) {
            packet = SCPAPIWrapper.f_526ad7d19c6a9a10490a708b3e401620(connection.getHandle(), ScpPacket.class, id);
            retries++;
        }

        if (packet != null) {
            callback.onResult(packet);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Sends the request's first and second values, with a false result retried once before
     * onFailure is called.
     */
    private void sendPacket(ScpRequest request, ScpCallbacks.ResultCallback callback) {
        boolean success = false;
        int retries = 0;

        while (retries < 2 && !success) {
            // DEVICE_TYPE_P4 takes one wrapper call and every other value, null included, takes
            // the other, so an unset type does not throw here.
            if (deviceType == DeviceType.DEVICE_TYPE_P4) {
                success = SCPAPIWrapper.f_5d34eadb4d4b7e3242d6126dbd769fe8(connection.getHandle(), request.getFirstValue(), request.getSecondValue());
            } else {
                success = SCPAPIWrapper.f_70e1641221d685b65479f583fcd241a3(connection.getHandle(), request.getFirstValue(), request.getSecondValue());
            }
            retries++;
        }

        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Builds a model from the range, RangeBounds for VESPUCCI or Limits for the 2.4 Plus, CORTEZ
     * and SOYUZ group, and sends six of its values.
     */
    private void sendPayloadI(Range range, ScpCallbacks.CleaningStatusCallback callback) {
        boolean success = false;
        int retries = 0;

        while (retries < 2 && !success) {
            switch (deviceType) {
                case DEVICE_TYPE_3_0_VESPUCCI:
                    // The model is rebuilt on each attempt, so a retry sends values built again
                    // from the same range.
                    RangeBounds metric = new RangeBounds(range);
                    // The values go in the order first, second, fourth, third, sixth, fifth rather
                    // than in getter order; the Limits branch below uses the same order.
                    success = SCPAPIWrapper.f_4324b6ce0e0eebd97148a86346385f88(connection.getHandle(),
                            metric.getFirstValue(), metric.getSecondValue(), metric.getFourthValue(),
                            metric.getThirdValue(), metric.getSixthValue(), metric.getFifthValue());
                    break;
                case DEVICE_TYPE_2_4_PLUS:
                case DEVICE_TYPE_3_0_CORTEZ:
                case DEVICE_TYPE_3_0_SOYUZ:
                    Limits template = new Limits(range);
                    success = SCPAPIWrapper.f_5e829aedccd57900974a934dc12b4c45(connection.getHandle(),
                            template.getFirstValue(), template.getSecondValue(), template.getFourthValue(),
                            template.getThirdValue(), template.getSixthValue(), template.getFifthValue());
                    break;
                // Types outside these cases, such as P4, leave success false on both passes, so
                // onFailure follows without any wrapper call.
                default:
                    break;
            }
            retries++;
        }

        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * VESPUCCI sends five values from MetricsRecord, namely the first four and the seventh; the
     * other supported group sends four values from Bounds.
     */
    private void sendPayloadK(DeviceStatus status, ScpCallbacks.CleaningStatusCallback callback) {
        boolean success = false;
        int retries = 0;

        while (retries < 2 && !success) {
            switch (deviceType) {
                case DEVICE_TYPE_3_0_VESPUCCI:
                    MetricsRecord metric = new MetricsRecord(status);
                    // If a getter returns a wider type, each short cast keeps only the low 16
                    // bits: 70000 arrives as 4464 and 40000 as -25536.
                    success = SCPAPIWrapper.f_9e2ad7fb3cfd10bcabc7fd22716d88bd(connection.getHandle(),
                            (short) metric.getFirstValue(), (short) metric.getSecondValue(), (short) metric.getThirdValue(),
                            (short) metric.getFourthValue(), (short) metric.getSeventhValue());
                    break;
                case DEVICE_TYPE_2_4_PLUS:
                case DEVICE_TYPE_3_0_CORTEZ:
                case DEVICE_TYPE_3_0_SOYUZ:
                    Bounds template = new Bounds(status);
                    success = SCPAPIWrapper.f_3641f3e3d4af3ea29f75821503043753(connection.getHandle(),
                            (short) template.getFirstValue(), (short) template.getSecondValue(),
                            (short) template.getThirdValue(), (short) template.getFourthValue());
                    break;
                default:
                    break;
            }
            retries++;
        }

        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reached through scheduleWriteShort. Sends one short in up to two attempts and reports the
     * real result, unlike writeShort, which sends once.
     */
    private void sendShortValue(short value, ScpCallbacks.CleaningStatusCallback callback) {
        boolean success = false;
        int retries = 0;

        while (retries < 2 && !success) {
            success = SCPAPIWrapper.f_fba8a887b58b1773b05137512e305200(connection.getHandle(), value);
            retries++;
        }

        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reached through scheduleLongValue; it follows the same two-attempt success-or-failure
     * pattern as sendShortValue, but with a long argument.
     */
    private void sendLongValue(long value, ScpCallbacks.CleaningStatusCallback callback) {
        boolean success = false;
        int retries = 0;

        while (retries < 2 && !success) {
            success = SCPAPIWrapper.f_7c86977aaab967a3f296e84cfc4886af(connection.getHandle(), value);
            retries++;
        }

        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Same retry and callback pattern as findEntityById, through a different wrapper lookup;
     * scheduleFindEntityByKey passes its id parameter in here as the key.
     */
    private void findEntityByKey(long key, ScpCallbacks.PacketCallback callback) {
        ScpPacket packet = null;
        int retries = 0;

        while (retries < 2 && packet == null) {
            packet = SCPAPIWrapper.f_6518f28c71e88fda490027b8328dc56b(connection.getHandle(), ScpPacket.class, key);
            retries++;
        }

        if (packet != null) {
            callback.onResult(packet);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reads a frame, filled as RawFrame for VESPUCCI or as StatusFrame for the other three listed
     * types; the callback receives either one as a Frame.
     */
    private void fetchProfile(ScpCallbacks.FrameCallback callback) {
        Frame frame = null;
        int retries = 0;

        while (retries < 2 && frame == null) {
            switch (deviceType) {
                case DEVICE_TYPE_3_0_VESPUCCI:
                    frame = SCPAPIWrapper.f_2e8f0878224c9295479fbd27e183be0b(connection.getHandle(), RawFrame.class);
                    break;
                case DEVICE_TYPE_2_4_PLUS:
                case DEVICE_TYPE_3_0_CORTEZ:
                case DEVICE_TYPE_3_0_SOYUZ:
                    frame = SCPAPIWrapper.f_7dbba914ce46715cd2945de45a7c3ea4(connection.getHandle(), StatusFrame.class);
                    break;
                default:
                    break;
            }
            retries++;
        }

        if (frame != null) {
            callback.onResult(frame);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reads an ScpStatus; any type other than 2.4 Plus, null included, goes straight to onFailure.
     */
    private void fetchStatus(ScpCallbacks.ScpStatusCallback callback) {
        ScpStatus status = null;
        int retries = 0;

        while (retries < 2 && status == null) {
            // The counter is raised before the type check, so the break below leaves the loop
            // after one pass without calling the wrapper.
            retries++;
            // Only supported on 2.4 Plus devices
            if (deviceType != DeviceType.DEVICE_TYPE_2_4_PLUS) {
                break;
            }
            status = SCPAPIWrapper.f_5f677641500e2998cf5c0f8ada0c8d6f(connection.getHandle(), ScpStatus.class);
        }

        if (status != null) {
            callback.onResult(status);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Returns ChargerStatistics, filled as TimedCounter for VESPUCCI or as ScpInfoResult for the
     * 2.4 Plus, CORTEZ and SOYUZ group.
     */
    private void fetchConfig(ScpCallbacks.ChargerStatisticsCallback callback) {
        ChargerStatistics config = null;
        int retries = 0;

        while (retries < 2 && config == null) {
            switch (deviceType) {
                case DEVICE_TYPE_3_0_VESPUCCI:
                    config = SCPAPIWrapper.f_7faa4dea511bcfff4705a8e42b9a1edc(connection.getHandle(), TimedCounter.class);
                    break;
                case DEVICE_TYPE_2_4_PLUS:
                case DEVICE_TYPE_3_0_CORTEZ:
                case DEVICE_TYPE_3_0_SOYUZ:
                    config = SCPAPIWrapper.f_022e683b585086629b0b37516ef0730d(connection.getHandle(), ScpInfoResult.class);
                    break;
                default:
                    break;
            }
            retries++;
        }

        if (config != null) {
            callback.onResult(config);
        } else {
            callback.onFailure();
        }
    }

    /**
     * There is no device-type check here, so every type, null included, tries the same wrapper
     * call at most twice.
     */
    private void fetchSession(ScpCallbacks.ScpAttributeResultCallback callback) {
        ScpAttributeResult status = null;
        int retries = 0;

        while (retries < 2 && status == null) {
            status = SCPAPIWrapper.f_25d9b56cd1d02db366cd86af4e960a3d(connection.getHandle(), ScpAttributeResult.class);
            retries++;
        }

        if (status != null) {
            callback.onResult(status);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Type-independent like fetchSession; a null token after the second call leads to onFailure.
     */
    private void fetchToken(ScpCallbacks.ScpAttributeRequestCallback callback) {
        ScpAttributeRequest token = null;
        int retries = 0;

        while (retries < 2 && token == null) {
            token = SCPAPIWrapper.f_5cb70da97e5b13d0a95c736f307714db(connection.getHandle(), ScpAttributeRequest.class);
            retries++;
        }

        if (token != null) {
            callback.onResult(token);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reads back a Range using the same per-type classes that sendPayloadI builds: RangeBounds for
     * VESPUCCI and Limits for the group.
     */
    private void fetchReading(ScpCallbacks.RangeCallback callback) {
        Range range = null;
        int retries = 0;

        while (retries < 2 && range == null) {
            switch (deviceType) {
                case DEVICE_TYPE_3_0_VESPUCCI:
                    range = SCPAPIWrapper.f_f8385dcd642e95e86d9334a3776356cd(connection.getHandle(), RangeBounds.class);
                    break;
                case DEVICE_TYPE_2_4_PLUS:
                case DEVICE_TYPE_3_0_CORTEZ:
                case DEVICE_TYPE_3_0_SOYUZ:
                    range = SCPAPIWrapper.f_57993ac6a352cba2c069e0c245a0bf82(connection.getHandle(), Limits.class);
                    break;
                default:
                    break;
            }
            retries++;
        }

        if (range != null) {
            callback.onResult(range);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Type-independent read of ScpOptions with the usual two attempts.
     */
    private void fetchSnapshot(ScpCallbacks.ScpOptionsCallback callback) {
        ScpOptions options = null;
        int retries = 0;

        while (retries < 2 && options == null) {
            options = SCPAPIWrapper.f_dbd6a82e9544b97f02fe75679c2ba723(connection.getHandle(), ScpOptions.class);
            retries++;
        }

        if (options != null) {
            callback.onResult(options);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Mirrors sendPayloadK's classes, MetricsRecord for VESPUCCI and Bounds for the group, and
     * both are returned as DeviceStatus.
     */
    private void fetchSetting(ScpCallbacks.DeviceStatusCallback callback) {
        DeviceStatus settings = null;
        int retries = 0;

        while (retries < 2 && settings == null) {
            switch (deviceType) {
                case DEVICE_TYPE_3_0_VESPUCCI:
                    settings = SCPAPIWrapper.f_63d91c0d07e783d58556d2f63e82b20a(connection.getHandle(), MetricsRecord.class);
                    break;
                case DEVICE_TYPE_2_4_PLUS:
                case DEVICE_TYPE_3_0_CORTEZ:
                case DEVICE_TYPE_3_0_SOYUZ:
                    settings = SCPAPIWrapper.f_93bfb5ba477b806025797ffeffd94ed7(connection.getHandle(), Bounds.class);
                    break;
                default:
                    break;
            }
            retries++;
        }

        if (settings != null) {
            callback.onResult(settings);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Produces a Sample as SampleDetail or Settings; sendFrame and fetchFrame pass these same
     * classes to the wrapper as their result types.
     */
    private void fetchHeader(ScpCallbacks.SampleCallback callback) {
        Sample info = null;
        int retries = 0;

        while (retries < 2 && info == null) {
            switch (deviceType) {
                case DEVICE_TYPE_3_0_VESPUCCI:
                    info = SCPAPIWrapper.f_781ece94b310cc080abadaf12ebaab6a(connection.getHandle(), SampleDetail.class);
                    break;
                case DEVICE_TYPE_2_4_PLUS:
                case DEVICE_TYPE_3_0_CORTEZ:
                case DEVICE_TYPE_3_0_SOYUZ:
                    info = SCPAPIWrapper.f_8dc6713533423d1e42fc1220fab72b52(connection.getHandle(), Settings.class);
                    break;
                default:
                    break;
            }
            retries++;
        }

        if (info != null) {
            callback.onResult(info);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Type-independent read of the ErrorCatalog, with null treated as a miss and retried once.
     */
    private void fetchSummary(ScpCallbacks.ErrorCatalogCallback callback) {
        ErrorCatalog summary = null;
        int retries = 0;

        while (retries < 2 && summary == null) {
            summary = SCPAPIWrapper.f_9a40e3787f64c63a8b2068ce73f80a7e(connection.getHandle(), ErrorCatalog.class);
            retries++;
        }

        if (summary != null) {
            callback.onResult(summary);
        } else {
            callback.onFailure();
        }
    }

    private void sendBatch(ScpAttributeValue value, ScpCallbacks.CleaningStatusCallback callback) {
        boolean success = false;
        int retries = 0;

        while (retries < 2 && !success) {
            // The counter is raised first, so the break below still leaves after one pass, and
            // unsupported types get onFailure without any wrapper call.
            retries++;
            // Only supported on Soyuz and Cortez devices
            if (deviceType != DeviceType.DEVICE_TYPE_3_0_SOYUZ && deviceType != DeviceType.DEVICE_TYPE_3_0_CORTEZ) {
                break;
            }
            // The array has one short per attribute, kept in list order.
            short[] attributeIds = new short[value.getAttributes().size()];
            List<ScpAttributeSpec> attributes = value.getAttributes();
            for (int i = 0; i < attributes.size(); i++) {
                ScpAttributeSpec attr = attributes.get(i);
                // The flag is encoded in bit 7 of each entry
                int flag = (attr.isFlagSet() ? 1 : 0) << 7;
                int id = attr.getId();
                // Example: a set flag with id 5 gives 128 | 5 = 133, while a clear flag with id 5
                // stays 5.
                attributeIds[i] = (short) (flag | id);
            }
            // The encoded array is rebuilt on every attempt and sent together with the value's own
            // id.
            success = SCPAPIWrapper.f_a601e7d6a9c9d4585f8f348e3775d0eb(connection.getHandle(), value.getId(), attributeIds);
        }

        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Sends the status's first and second values. It is limited to 2.4 Plus like fetchStatus and
     * has the same early break for other types.
     */
    private void sendSimple(ScpStatus cmd, ScpCallbacks.CleaningStatusCallback callback) {
        boolean success = false;
        int retries = 0;

        while (retries < 2 && !success) {
            retries++;
            // Only supported on 2.4 Plus devices
            if (deviceType != DeviceType.DEVICE_TYPE_2_4_PLUS) {
                break;
            }
            success = SCPAPIWrapper.f_483712111cae5491d3bcd93c4177d6a7(connection.getHandle(), cmd.getFirstValue(), cmd.getSecondValue());
        }

        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Sends the command's single value on every device type, so no switch or type precondition
     * applies.
     */
    private void sendDescriptor(CleaningCommand descriptor, ScpCallbacks.CleaningCallback callback) {
        boolean success = false;
        int retries = 0;

        while (retries < 2 && !success) {
            success = SCPAPIWrapper.f_018633090571c8f3c1d56d91bd69e53a(connection.getHandle(), descriptor.getValue());
            retries++;
        }

        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Sends all fifteen values of the sample and has the wrapper fill a Record, using SampleDetail
     * and Snapshot for VESPUCCI or Settings and Measurement for the group.
     */
    private void sendFrame(Sample headerCreator, ScpCallbacks.RecordCallback callback) {
        Record result = null;
        int retries = 0;

        while (retries < 2 && result == null) {
            switch (deviceType) {
                case DEVICE_TYPE_3_0_VESPUCCI:
                    result = SCPAPIWrapper.f_7c9f08b3172dfe68cca6af343fed1a7c(connection.getHandle(),
                            SampleDetail.class, Snapshot.class, headerCreator.getFirstValue(), headerCreator.getSecondValue(),
                            headerCreator.getThirdValue(), headerCreator.getFourthValue(), headerCreator.getFifthValue(),
                            headerCreator.getSixthValue(), headerCreator.getSeventhValue(), headerCreator.getEighthValue(),
                            headerCreator.getNinthValue(), headerCreator.getTenthValue(), headerCreator.getEleventhValue(),
                            headerCreator.getTwelfthValue(), headerCreator.getThirteenthValue(),
                            headerCreator.getFourteenthValue(), headerCreator.getFifteenthValue());
                    break;
                case DEVICE_TYPE_2_4_PLUS:
                case DEVICE_TYPE_3_0_CORTEZ:
                case DEVICE_TYPE_3_0_SOYUZ:
                    result = SCPAPIWrapper.f_8ec35a6afa09338d5e90790fedee2207(connection.getHandle(),
                            Settings.class, Measurement.class, headerCreator.getFirstValue(), headerCreator.getSecondValue(),
                            headerCreator.getThirdValue(), headerCreator.getFourthValue(), headerCreator.getFifthValue(),
                            headerCreator.getSixthValue(), headerCreator.getSeventhValue(), headerCreator.getEighthValue(),
                            headerCreator.getNinthValue(), headerCreator.getTenthValue(), headerCreator.getEleventhValue(),
                            headerCreator.getTwelfthValue(), headerCreator.getThirteenthValue(),
                            headerCreator.getFourteenthValue(), headerCreator.getFifteenthValue());
                    break;
                default:
                    break;
            }
            retries++;
        }

        // Only a null record is retried; a returned record goes to onResult when its code is 0 and
        // otherwise to onError with that same record, and no record after two tries goes to
        // onFailure.
        if (result != null) {
            if (result.getResultCode() == 0) {
                callback.onResult(result);
            } else {
                callback.onError(result);
            }
        } else {
            callback.onFailure();
        }
    }

    /**
     * Takes the same fifteen arguments as sendFrame but reads back only a Sample, and it checks no
     * result code.
     */
    private void fetchFrame(Sample headerCreator, ScpCallbacks.SampleResultCallback callback) {
        Sample frame = null;
        int retries = 0;

        while (retries < 2 && frame == null) {
            switch (deviceType) {
                case DEVICE_TYPE_3_0_VESPUCCI:
                    frame = SCPAPIWrapper.f_d242acc969b4a8fb06ef7a8e11076119(connection.getHandle(),
                            SampleDetail.class, headerCreator.getFirstValue(), headerCreator.getSecondValue(),
                            headerCreator.getThirdValue(), headerCreator.getFourthValue(), headerCreator.getFifthValue(),
                            headerCreator.getSixthValue(), headerCreator.getSeventhValue(), headerCreator.getEighthValue(),
                            headerCreator.getNinthValue(), headerCreator.getTenthValue(), headerCreator.getEleventhValue(),
                            headerCreator.getTwelfthValue(), headerCreator.getThirteenthValue(),
                            headerCreator.getFourteenthValue(), headerCreator.getFifteenthValue());
                    break;
                case DEVICE_TYPE_2_4_PLUS:
                case DEVICE_TYPE_3_0_CORTEZ:
                case DEVICE_TYPE_3_0_SOYUZ:
                    frame = SCPAPIWrapper.f_ff830bed6033849b1bd21456f239348a(connection.getHandle(),
                            Settings.class, headerCreator.getFirstValue(), headerCreator.getSecondValue(),
                            headerCreator.getThirdValue(), headerCreator.getFourthValue(), headerCreator.getFifthValue(),
                            headerCreator.getSixthValue(), headerCreator.getSeventhValue(), headerCreator.getEighthValue(),
                            headerCreator.getNinthValue(), headerCreator.getTenthValue(), headerCreator.getEleventhValue(),
                            headerCreator.getTwelfthValue(), headerCreator.getThirteenthValue(),
                            headerCreator.getFourteenthValue(), headerCreator.getFifteenthValue());
                    break;
                default:
                    break;
            }
            retries++;
        }

        if (frame != null) {
            callback.onResult(frame);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reached through scheduleSendShortValue. Makes one wrapper call and then calls onSuccess
     * without looking at what the wrapper returned.
     */
    private void writeShort(short value, ScpCallbacks.CleaningStatusCallback callback) {
        SCPAPIWrapper.f_cbbe593f0155745a671b6b42f8c4d4b6(connection.getHandle(), value);
        callback.onSuccess();
    }

    /**
     * Passes both ScpAttributeValue and ScpAttributeSpec classes for the wrapper to fill. Only
     * SOYUZ and CORTEZ reach the call; every other type breaks out after one pass and gets
     * onFailure.
     */
    private void fetchByShort(short attributeId, ScpCallbacks.ScpAttributeValueCallback callback) {
        ScpAttributeValue value = null;
        int retries = 0;

        while (retries < 2 && value == null) {
            retries++;
            // Only supported on Soyuz and Cortez devices
            if (deviceType != DeviceType.DEVICE_TYPE_3_0_SOYUZ && deviceType != DeviceType.DEVICE_TYPE_3_0_CORTEZ) {
                break;
            }
            value = SCPAPIWrapper.f_6755ca7445d5f6f7c33477f98ab24214(connection.getHandle(), attributeId, ScpAttributeValue.class, ScpAttributeSpec.class);
        }

        if (value != null) {
            callback.onResult(value);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reached through scheduleFetchHistoryFallback; it uses a different wrapper call from
     * fetchHistoryFallback, which scheduleFetchHistory runs.
     */
    private void fetchHistory(ScpCallbacks.ScpAttributeListCallback callback) {
        ScpAttributeList list = null;
        int retries = 0;

        while (retries < 2 && list == null) {
            list = SCPAPIWrapper.f_66d5231d3c9d1578962f6272d8a6ec1d(connection.getHandle(), ScpAttributeList.class);
            retries++;
        }

        if (list != null) {
            callback.onResult(list);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reached through scheduleFetchLogFallback; it pairs with fetchLogFallback the same way
     * fetchHistory pairs with fetchHistoryFallback.
     */
    private void fetchLog(ScpCallbacks.ScpAttributeSetCallback callback) {
        ScpAttributeSet log = null;
        int retries = 0;

        while (retries < 2 && log == null) {
            log = SCPAPIWrapper.f_195cbb3b6745d719a31f9454029bc69d(connection.getHandle(), ScpAttributeSet.class);
            retries++;
        }

        if (log != null) {
            callback.onResult(log);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reached through scheduleFetchHistory, with the same list type and retry pattern as
     * fetchHistory.
     */
    private void fetchHistoryFallback(ScpCallbacks.ScpAttributeListCallback callback) {
        ScpAttributeList list = null;
        int retries = 0;

        while (retries < 2 && list == null) {
            list = SCPAPIWrapper.f_24d2feb8dc445e98f96dc19f2ccdebd5(connection.getHandle(), ScpAttributeList.class);
            retries++;
        }

        if (list != null) {
            callback.onResult(list);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Reached through scheduleFetchLog, with the same set type and retry pattern as fetchLog.
     */
    private void fetchLogFallback(ScpCallbacks.ScpAttributeSetCallback callback) {
        ScpAttributeSet log = null;
        int retries = 0;

        while (retries < 2 && log == null) {
            log = SCPAPIWrapper.f_0a0e769f1dc7c7ca6aa77da3d048e02a(connection.getHandle(), ScpAttributeSet.class);
            retries++;
        }

        if (log != null) {
            callback.onResult(log);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Stops accepting new tasks; under the standard scheduled executor's default policy, delayed
     * tasks already queued still run and still call back.
     */
    @Override
    public void shutdown() {
        executor.shutdown();
    }

    /**
     * Every schedule method follows this shape: it does nothing once the executor is shut down,
     * and otherwise it runs the worker 100 ms later on the executor thread.
     */
    @Override
    public void scheduleLongValue(long value, ScpCallbacks.CleaningStatusCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> sendLongValue(value, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Workers read the field when they run, so a change also affects tasks that are already queued
     * but have not started.
     */
    @Override
    public void setDeviceType(DeviceType type) {
        deviceType = type;
    }

    @Override
    public void scheduleFetchProfile(ScpCallbacks.FrameCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchProfile(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleSendPacket(ScpCallbacks.ResultCallback callback, ScpRequest request) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> sendPacket(request, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleFetchStatus(ScpCallbacks.ScpStatusCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchStatus(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleSendPayloadI(ScpCallbacks.CleaningStatusCallback callback, Range metricSpec) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> sendPayloadI(metricSpec, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleSendPayloadK(ScpCallbacks.CleaningStatusCallback callback, DeviceStatus status) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> sendPayloadK(status, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Routes to writeShort, which makes one call and always reports success, while
     * scheduleWriteShort routes to the retrying sendShortValue.
     */
    @Override
    public void scheduleSendShortValue(ScpCallbacks.CleaningStatusCallback callback, short value) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> writeShort(value, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The id argument is passed on as the key for the key-based lookup.
     */
    @Override
    public void scheduleFindEntityByKey(ScpCallbacks.PacketCallback callback, long id) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> findEntityByKey(id, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleFetchConfig(ScpCallbacks.ChargerStatisticsCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchConfig(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleFetchSession(ScpCallbacks.ScpAttributeResultCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchSession(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleFetchToken(ScpCallbacks.ScpAttributeRequestCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchToken(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleFetchReading(ScpCallbacks.RangeCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchReading(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleFetchSnapshot(ScpCallbacks.ScpOptionsCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchSnapshot(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void scheduleFetchSetting(ScpCallbacks.DeviceStatusCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchSetting(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Any exception thrown while scheduling is caught and dropped, leaving the callback uncalled;
     * failures inside fetchHeader itself happen later on the executor thread, outside this catch.
     */
    @Override
    public void scheduleFetchHeader(ScpCallbacks.SampleCallback callback) {
        try {
            if (!executor.isShutdown()) {
                executor.schedule(() -> fetchHeader(callback), 100, TimeUnit.MILLISECONDS);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs fetchHistoryFallback, while the schedule method named with Fallback runs fetchHistory
     * instead.
     */
    @Override
    public void scheduleFetchHistory(ScpCallbacks.ScpAttributeListCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchHistoryFallback(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs fetchLogFallback, while scheduleFetchLogFallback runs fetchLog.
     */
    @Override
    public void scheduleFetchLog(ScpCallbacks.ScpAttributeSetCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchLogFallback(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Schedules fetchSummary with the usual shutdown check and 100 ms delay.
     */
    @Override
    public void scheduleFetchSummary(ScpCallbacks.ErrorCatalogCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchSummary(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Schedules sendBatch; only SOYUZ and CORTEZ devices can reach the wrapper call.
     */
    @Override
    public void scheduleSendBatch(ScpAttributeValue packet, ScpCallbacks.CleaningStatusCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> sendBatch(packet, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Schedules sendSimple, which succeeds only on 2.4 Plus devices.
     */
    @Override
    public void scheduleSendSimple(ScpStatus command, ScpCallbacks.CleaningStatusCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> sendSimple(command, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Schedules sendDescriptor, which reports through a CleaningCallback rather than a
     * CleaningStatusCallback.
     */
    @Override
    public void scheduleSendDescriptor(CleaningCommand command, ScpCallbacks.CleaningCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> sendDescriptor(command, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Guarded the same way as scheduleFetchHeader: an exception while scheduling is swallowed and
     * no callback is called.
     */
    @Override
    public void scheduleSendFrame(Sample header, ScpCallbacks.RecordCallback callback) {
        try {
            if (!executor.isShutdown()) {
                executor.schedule(() -> sendFrame(header, callback), 100, TimeUnit.MILLISECONDS);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same swallowed-exception guard as scheduleSendFrame.
     */
    @Override
    public void scheduleFetchFrame(Sample header, ScpCallbacks.SampleResultCallback callback) {
        try {
            if (!executor.isShutdown()) {
                executor.schedule(() -> fetchFrame(header, callback), 100, TimeUnit.MILLISECONDS);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The short argument reaches fetchByShort as the attribute id.
     */
    @Override
    public void scheduleFetchByShort(short packet, ScpCallbacks.ScpAttributeValueCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchByShort(packet, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Routes to sendShortValue, the variant with two attempts that reports the wrapper's actual
     * result.
     */
    @Override
    public void scheduleWriteShort(ScpCallbacks.CleaningStatusCallback callback, short value) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> sendShortValue(value, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Schedules the id-based lookup; scheduleFindEntityByKey uses the key-based wrapper instead.
     */
    @Override
    public void scheduleFindEntityById(ScpCallbacks.PacketCallback callback, long packetId) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> findEntityById(packetId, callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs fetchHistory, the counterpart of the worker that scheduleFetchHistory uses.
     */
    @Override
    public void scheduleFetchHistoryFallback(ScpCallbacks.ScpAttributeListCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchHistory(callback), 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs fetchLog, the counterpart of the worker that scheduleFetchLog uses.
     */
    @Override
    public void scheduleFetchLogFallback(ScpCallbacks.ScpAttributeSetCallback callback) {
        if (!executor.isShutdown()) {
            executor.schedule(() -> fetchLog(callback), 100, TimeUnit.MILLISECONDS);
        }
    }
}

/*
 * Adapts the scheduler's callback interfaces to the reader's naming. Each nested interface joins
 * an ScpCallbacks callback with a base whose default onFailure forwards to onError. Implementers
 * write onError and never onFailure, and the scheduler's failure signal reaches them through that
 * default.
 */
package com.brarera.iqossdk.sdk;

import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.model.Record;
import com.brarera.iqossdk.sdk.scp.model.Sample;
import com.brarera.iqossdk.sdk.scp.model.ScpOptions;
import com.brarera.iqossdk.sdk.scp.model.ScpPacket;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeRequest;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeResult;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;

/**
 * The device reader's names for the scheduler's callbacks; a failed request arrives as onError.
 */
public interface Callbacks {

    /**
     * Base for callbacks that carry no value. onFailure is filled in here, so an implementation
     * only supplies onError.
     */
    interface ErrorCallback extends ScpCallbacks.ResultCallback {
        void onError();

        @Override
        default void onFailure() {
            onError();
        }
    }

    /**
     * Same forwarding as ErrorCallback for callbacks that deliver a value of type T.
     */
    interface ValueErrorCallback<T> extends ScpCallbacks.ValueCallback<T> {
        void onError();

        @Override
        default void onFailure() {
            onError();
        }
    }

    /**
     * One object serves as both the reader's error callback and the scheduler's cleaning status
     * callback, so it can be passed straight to the schedule methods.
     */
    interface CleaningStatusCallback extends ErrorCallback, ScpCallbacks.CleaningStatusCallback {
    }

    /**
     * The valued interfaces below follow one pattern: the type argument of ValueErrorCallback is
     * the value type the paired scheduler callback delivers.
     */
    interface ChargerTimeCallback extends ValueErrorCallback<ScpAttributeResult>, ScpCallbacks.ScpAttributeResultCallback {
    }

    interface ChargerEpochCallback extends ValueErrorCallback<ScpAttributeRequest>, ScpCallbacks.ScpAttributeRequestCallback {
    }

    interface HolderSerialNumberCallback extends ValueErrorCallback<ScpAttributeList>, ScpCallbacks.ScpAttributeListCallback {
    }

    interface SoftwareVersionCallback extends ValueErrorCallback<ScpAttributeSet>, ScpCallbacks.ScpAttributeSetCallback {
    }

    interface HapticCallback extends ValueErrorCallback<Range>, ScpCallbacks.RangeCallback {
    }

    interface ChargerLifeDataCallback extends ValueErrorCallback<ChargerStatistics>, ScpCallbacks.ChargerStatisticsCallback {
    }

    interface HolderLifeDataCallback extends ValueErrorCallback<ScpOptions>, ScpCallbacks.ScpOptionsCallback {
    }

    interface UsageStatisticsCallback extends ValueErrorCallback<Sample>, ScpCallbacks.SampleCallback {
    }

    interface UsageRecordConfirmCallback extends ValueErrorCallback<Sample>, ScpCallbacks.SampleResultCallback {
    }

    interface ErrorLogCallback extends ValueErrorCallback<ScpPacket>, ScpCallbacks.PacketCallback {
    }

    /**
     * A record with a non-zero result code arrives as onFailure(record); a failed read as onError().
     */
    interface UsageRecordCallback extends ValueErrorCallback<Record>, ScpCallbacks.RecordCallback {
        /**
         * The scheduler's onError(Record) is routed here by the default below. This keeps the
         * no-argument onError for failed reads apart from a record that came back with an error.
         */
        void onFailure(Record record);

        @Override
        default void onError(Record record) {
            onFailure(record);
        }
    }
}

/*
 * Groups the callback contracts for scheduler requests under one interface. There are two base
 * shapes: ValueCallback carries a typed result or a bare failure, and ResultCallback carries only
 * success or failure. Every other nested interface extends one of the two to fix its payload, and
 * RecordCallback adds a third outcome. The interfaces in the callback and callbacks packages
 * extend these and route the default methods to their own named handlers.
 */
package com.brarera.iqossdk.sdk;

import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;
import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;
import com.brarera.iqossdk.sdk.scp.model.Frame;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.model.Record;
import com.brarera.iqossdk.sdk.scp.model.Sample;
import com.brarera.iqossdk.sdk.scp.model.ScpOptions;
import com.brarera.iqossdk.sdk.scp.model.ScpPacket;
import com.brarera.iqossdk.sdk.scp.model.ScpStatus;
import com.brarera.iqossdk.sdk.scp.report.ErrorCatalog;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeRequest;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeResult;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeValue;

/**
 * The results of ScpCommandScheduler's requests. Each request ends in exactly one call: a result
 * (or onSuccess) or onFailure.
 */
public interface ScpCallbacks {

    /**
     * Typed outcome: onResult delivers the value, and onFailure reports that none was produced and
     * carries no cause.
     */
    interface ValueCallback<T> {
        void onResult(T value);

        void onFailure();
    }

    /**
     * Outcome with no payload, for requests whose only result is whether they went through.
     */
    interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * It adds no methods, but it is a distinct type, so neither a plain ResultCallback nor a
     * CleaningCallback fits where this type is required.
     */
    interface CleaningStatusCallback extends ResultCallback {
    }

    interface CleaningCallback extends ResultCallback {
    }

    interface PacketCallback extends ValueCallback<ScpPacket> {
    }

    interface FrameCallback extends ValueCallback<Frame> {
    }

    interface ScpStatusCallback extends ValueCallback<ScpStatus> {
    }

    interface ChargerStatisticsCallback extends ValueCallback<ChargerStatistics> {
    }

    interface ScpAttributeResultCallback extends ValueCallback<ScpAttributeResult> {
    }

    interface ScpAttributeRequestCallback extends ValueCallback<ScpAttributeRequest> {
    }

    interface ScpAttributeValueCallback extends ValueCallback<ScpAttributeValue> {
    }

    interface ScpAttributeListCallback extends ValueCallback<ScpAttributeList> {
    }

    interface ScpAttributeSetCallback extends ValueCallback<ScpAttributeSet> {
    }

    interface RangeCallback extends ValueCallback<Range> {
    }

    interface ScpOptionsCallback extends ValueCallback<ScpOptions> {
    }

    interface DeviceStatusCallback extends ValueCallback<DeviceStatus> {
    }

    interface SampleCallback extends ValueCallback<Sample> {
    }

    /**
     * It has the same payload as SampleCallback but is an unrelated type, so an implementation of
     * one is not accepted where the other is expected.
     */
    interface SampleResultCallback extends ValueCallback<Sample> {
    }

    interface ErrorCatalogCallback extends ValueCallback<ErrorCatalog> {
    }

    /**
     * onResult gets a record read with result code 0, onError one with another code.
     */
    interface RecordCallback extends ValueCallback<Record> {
        /**
         * Unlike onFailure, the record is still handed over here, so its fields and getResultCode
         * stay readable to the caller.
         */
        void onError(Record record);
    }
}

/*
 * Declares the scheduled requests of a device connection and maps the callers' names onto them
 * through default methods. An implementation therefore supplies only the schedule methods,
 * setDeviceType and shutdown. Several caller names share one request: for example, four holder
 * identification names all schedule scheduleFetchHistoryFallback and differ only in the callback
 * type they accept. Results come back only through the callback passed in, and the interface keeps
 * no state of its own.
 */
package com.brarera.iqossdk.sdk;

import com.brarera.iqossdk.sdk.callback.AttributesCallback;
import com.brarera.iqossdk.sdk.callback.CleaningCallback;
import com.brarera.iqossdk.sdk.callback.CommandCallback;
import com.brarera.iqossdk.sdk.callback.ConnectorCallback;
import com.brarera.iqossdk.sdk.callback.DeviceInformationCallback;
import com.brarera.iqossdk.sdk.callback.DeviceStatusCallback;
import com.brarera.iqossdk.sdk.callback.ErrorCatalogCallback;
import com.brarera.iqossdk.sdk.callback.IdentificationCallback;
import com.brarera.iqossdk.sdk.callback.ScpCallback;
import com.brarera.iqossdk.sdk.callbacks.DeviceAttributesCallback;
import com.brarera.iqossdk.sdk.callbacks.FirmwareVersionCallback;
import com.brarera.iqossdk.sdk.callbacks.HolderAttributesCallback;
import com.brarera.iqossdk.sdk.callbacks.HolderChargedVibrationCallback;
import com.brarera.iqossdk.sdk.callbacks.HolderSerialNumberCallback;
import com.brarera.iqossdk.sdk.callbacks.VibrationSettingsCallback;
import com.brarera.iqossdk.sdk.scp.model.CleaningCommand;
import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.model.Sample;
import com.brarera.iqossdk.sdk.scp.model.ScpRequest;
import com.brarera.iqossdk.sdk.scp.model.ScpStatus;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeValue;

/**
 * The SDK driver of one device connection. The schedule methods are its requests; the other names
 * are the ones its callers use for the same requests. Charger and holder identification, software
 * version, error log and reset each have their own request.
 */
public interface DeviceSdk {

    void setDeviceType(DeviceType type);

    void shutdown();

    void scheduleLongValue(long value, ScpCallbacks.CleaningStatusCallback callback);

    void scheduleFetchProfile(ScpCallbacks.FrameCallback callback);

    void scheduleSendPacket(ScpCallbacks.ResultCallback callback, ScpRequest request);

    void scheduleFetchStatus(ScpCallbacks.ScpStatusCallback callback);

    void scheduleSendPayloadI(ScpCallbacks.CleaningStatusCallback callback, Range range);

    void scheduleSendPayloadK(ScpCallbacks.CleaningStatusCallback callback, DeviceStatus status);

    void scheduleSendShortValue(ScpCallbacks.CleaningStatusCallback callback, short value);

    void scheduleFindEntityByKey(ScpCallbacks.PacketCallback callback, long id);

    void scheduleFetchConfig(ScpCallbacks.ChargerStatisticsCallback callback);

    void scheduleFetchSession(ScpCallbacks.ScpAttributeResultCallback callback);

    void scheduleFetchToken(ScpCallbacks.ScpAttributeRequestCallback callback);

    void scheduleFetchReading(ScpCallbacks.RangeCallback callback);

    void scheduleFetchSnapshot(ScpCallbacks.ScpOptionsCallback callback);

    void scheduleFetchSetting(ScpCallbacks.DeviceStatusCallback callback);

    void scheduleFetchHeader(ScpCallbacks.SampleCallback callback);

    void scheduleFetchHistory(ScpCallbacks.ScpAttributeListCallback callback);

    void scheduleFetchLog(ScpCallbacks.ScpAttributeSetCallback callback);

    void scheduleFetchSummary(ScpCallbacks.ErrorCatalogCallback callback);

    void scheduleSendBatch(ScpAttributeValue value, ScpCallbacks.CleaningStatusCallback callback);

    void scheduleSendSimple(ScpStatus command, ScpCallbacks.CleaningStatusCallback callback);

    void scheduleSendDescriptor(CleaningCommand command, ScpCallbacks.CleaningCallback callback);

    void scheduleSendFrame(Sample header, ScpCallbacks.RecordCallback callback);

    void scheduleFetchFrame(Sample header, ScpCallbacks.SampleResultCallback callback);

    void scheduleFetchByShort(short attributeId, ScpCallbacks.ScpAttributeValueCallback callback);

    void scheduleWriteShort(ScpCallbacks.CleaningStatusCallback callback, short value);

    void scheduleFindEntityById(ScpCallbacks.PacketCallback callback, long id);

    void scheduleFetchHistoryFallback(ScpCallbacks.ScpAttributeListCallback callback);

    void scheduleFetchLogFallback(ScpCallbacks.ScpAttributeSetCallback callback);

    /**
     * release only forwards to shutdown, so cleanup code belongs in shutdown.
     */
    default void release() {
        shutdown();
    }

    // Charger requests

    default void startSession(ScpCallback callback) {
        // startSession and requestAttributes schedule the same charger fetch. The holder
        // counterparts further down use scheduleFetchHistoryFallback instead.
        scheduleFetchHistory(callback);
    }

    default void requestAttributes(AttributesCallback callback) {
        scheduleFetchHistory(callback);
    }

    default void readChargerTime(Callbacks.ChargerTimeCallback callback) {
        // Charger time is read with the session fetch and written with scheduleLongValue. The
        // epoch has its own token fetch.
        scheduleFetchSession(callback);
    }

    default void readChargerEpoch(Callbacks.ChargerEpochCallback callback) {
        scheduleFetchToken(callback);
    }

    default void writeChargerTime(long time, Callbacks.CleaningStatusCallback callback) {
        // The time is passed through unchanged as the long value.
        scheduleLongValue(time, callback);
    }

    default void readChargerSwi(Callbacks.SoftwareVersionCallback callback) {
        // Charger software version and device attributes share scheduleFetchLog. The holder's
        // version goes through scheduleFetchLogFallback.
        scheduleFetchLog(callback);
    }

    default void readDeviceAttributes(DeviceAttributesCallback callback) {
        scheduleFetchLog(callback);
    }

    default void readChargerLifeData(Callbacks.ChargerLifeDataCallback callback) {
        scheduleFetchConfig(callback);
    }

    default void readChargerErrorLog(Callbacks.ErrorLogCallback callback, int index) {
        // The int index widens to the long id, so index 3 is sent as 3L. Charger logs use
        // scheduleFindEntityById, while holder logs use scheduleFindEntityByKey.
        scheduleFindEntityById(callback, index);
    }

    default void getErrorCatalog(ErrorCatalogCallback callback) {
        scheduleFetchSummary(callback);
    }

    default void resetDevice(ScpCallbacks.CleaningStatusCallback callback, short value) {
        scheduleSendShortValue(callback, value);
    }

    default void resetDevice(ScpCallbacks.CleaningStatusCallback callback) {
        // Sends value 0 through scheduleSendShortValue. resetHolder also sends 0, but through the
        // separate scheduleWriteShort request.
        resetDevice(callback, (short) 0);
    }

    // Holder requests

    default void readHolderSerialNumber(Callbacks.HolderSerialNumberCallback callback) {
        // First of four holder identification names that all schedule
        // scheduleFetchHistoryFallback.
        scheduleFetchHistoryFallback(callback);
    }

    default void readAttributes(AttributesCallback callback) {
        scheduleFetchHistoryFallback(callback);
    }

    default void getIdentificationAndCustomerAttributes(IdentificationCallback callback) {
        scheduleFetchHistoryFallback(callback);
    }

    default void requestHolderSerialNumber(HolderSerialNumberCallback callback) {
        scheduleFetchHistoryFallback(callback);
    }

    default void readHolderSwi(Callbacks.SoftwareVersionCallback callback) {
        // Three holder names share scheduleFetchLogFallback: readHolderSwi, requestFirmwareVersion
        // and getDeviceInformation.
        scheduleFetchLogFallback(callback);
    }

    default void requestFirmwareVersion(FirmwareVersionCallback callback) {
        scheduleFetchLogFallback(callback);
    }

    default void getDeviceInformation(DeviceInformationCallback callback) {
        scheduleFetchLogFallback(callback);
    }

    default void readHolderLifeData(Callbacks.HolderLifeDataCallback callback) {
        scheduleFetchSnapshot(callback);
    }

    default void readHolderErrorLog(Callbacks.ErrorLogCallback callback, int index) {
        // Holder error logs are looked up by key; the int index widens to long as it does for the
        // charger.
        scheduleFindEntityByKey(callback, index);
    }

    default void readHaptic(Callbacks.HapticCallback callback) {
        // Haptic settings are read with scheduleFetchReading, which yields a Range.
        // setVibrationSettings writes a Range back through scheduleSendPayloadI.
        scheduleFetchReading(callback);
    }

    default void getVibrationSettings(VibrationSettingsCallback callback) {
        scheduleFetchReading(callback);
    }

    default void setVibrationSettings(ScpCallbacks.CleaningStatusCallback callback, Range range) {
        scheduleSendPayloadI(callback, range);
    }

    default void getHolderChargedVibration(HolderChargedVibrationCallback callback) {
        // Read with scheduleFetchStatus and written with scheduleSendSimple. The setter takes the
        // status first and the callback second, the reverse of setVibrationSettings.
        scheduleFetchStatus(callback);
    }

    default void setHolderChargedVibration(ScpStatus status, ScpCallbacks.CleaningStatusCallback callback) {
        scheduleSendSimple(status, callback);
    }

    default void getHolderAttributes(short attributeId, HolderAttributesCallback callback) {
        // Reads one attribute by its short id. Writes go through setHolderAttributes, which sends
        // a whole ScpAttributeValue with scheduleSendBatch.
        scheduleFetchByShort(attributeId, callback);
    }

    default void setHolderAttributes(ScpAttributeValue value, ScpCallbacks.CleaningStatusCallback callback) {
        scheduleSendBatch(value, callback);
    }

    default void readConnectorState(ConnectorCallback callback) {
        // Connector state comes from the profile fetch, and no other name uses that request.
        scheduleFetchProfile(callback);
    }

    default void readUsageStatistics(Callbacks.UsageStatisticsCallback callback) {
        // readUsageStatistics delivers a Sample, the same type that readUsageRecord and
        // confirmUsageRecord take as their header.
        scheduleFetchHeader(callback);
    }

    default void readUsageRecord(Sample header, Callbacks.UsageRecordCallback callback) {
        // Reading a record goes through scheduleSendFrame with a RecordCallback, while confirming
        // one goes through scheduleFetchFrame.
        scheduleSendFrame(header, callback);
    }

    default void confirmUsageRecord(Sample header, Callbacks.UsageRecordConfirmCallback callback) {
        scheduleFetchFrame(header, callback);
    }

    default void sendCommand(CommandCallback callback, ScpRequest command) {
        // Passes the command as the request unchanged, with the callback as the first argument.
        scheduleSendPacket(callback, command);
    }

    default void requestStatus(DeviceStatusCallback callback) {
        // Device status is read through scheduleFetchSetting.
        scheduleFetchSetting(callback);
    }

    default void startCleaning(CleaningCommand command, CleaningCallback callback) {
        // The startCleaning overload is chosen by argument types. A CleaningCommand goes through
        // scheduleSendDescriptor, and a DeviceStatus goes through scheduleSendPayloadK.
        scheduleSendDescriptor(command, callback);
    }

    default void startCleaning(ScpCallbacks.CleaningStatusCallback callback, DeviceStatus status) {
        scheduleSendPayloadK(callback, status);
    }

    default void resetHolder(ScpCallbacks.CleaningStatusCallback callback) {
        // Always writes 0, through scheduleWriteShort rather than the charger's
        // scheduleSendShortValue.
        scheduleWriteShort(callback, (short) 0);
    }
}

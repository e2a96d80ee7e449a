/*
 * Holds one error-dump record read from a charger, stored as a Realm row and later turned into an
 * upload payload. The full constructor copies the decoded packet's fields, the charger's serial
 * number and software revision, and, when a holder is paired, the holder's too, and works out an
 * absolute timestamp from the charger epoch. The String constants repeat field names so that
 * queries elsewhere can refer to fields by name. convertToJson wraps the row in an ErrorLogRecord
 * and attaches client metadata built from the stored clock values and Android build properties.
 */
package com.brarera.iqos.reader.storage.objects;

import android.os.Build;

import com.brarera.iqos.helpers.webservices.sync.payload.ClientMetadata;
import com.brarera.iqos.helpers.webservices.sync.payload.ErrorLogRecord;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqossdk.sdk.scp.model.ScpPacket;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class ErrorLogItemObject extends RealmObject implements JsonSyncConvertible<ErrorLogRecord> {

    /**
     * Neither constructor assigns id, so callers must set a unique value with setId before
     * storing, because Realm allows only one row per primary key value.
     */
    @PrimaryKey
    int id;

    private int dumpLevel;
    /**
     * Absolute time of the error, the charger epoch plus the packet's offset; indexed for lookups
     * by time.
     */
    @Index
    private long timestamp;
    private int data1;
    private long data2;
    private int error;

    private boolean notSupported;
    /**
     * Serial numbers and the side flag are indexed so records can be filtered per device and per
     * charger or holder side.
     */
    @Index
    private String chargerSerialNumber;
    @Index
    private String holderSerialNumber;
    @Index
    private boolean isHolderLogItem;

    /**
     * Seconds since the Unix epoch when the object was built, from milliseconds divided by 1000;
     * the no-arg constructor leaves it 0 and there is no setter.
     */
    private long creationTs;
    private long chargerEpochTime;
    private long chargerInitialTime;
    private long holderEpochTime;
    private long holderInitialTime;

    private String holderSoftwareRevision;
    private String chargerSoftwareRevision;
    private int dumpRecordIndex;

    private boolean isSynchronized;

    /**
     * Query name for dumpRecordIndex, even though the constant's own name differs from the field;
     * each constant must change with its field, or queries by that name stop matching.
     */
    public static final String INDEX = "dumpRecordIndex";
    public static final String CHARGER_SERIAL_NUMBER = "chargerSerialNumber";
    public static final String HOLDER_SERIAL_NUMBER = "holderSerialNumber";
    public static final String IS_HOLDER_LOG_ITEM = "isHolderLogItem";
    public static final String DUMP_LEVEL = "dumpLevel";
    public static final String NOT_SUPPORTED = "notSupported";
    public static final String CREATION_TS = "creationTs";
    public static final String ERROR = "error";
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String TIMESTAMP = "timestamp";
    public static final String IS_SYNCHRONIZED = "isSynchronized";

    public static final String CHARGER_EPOCH_TIME = "chargerEpochTime";
    public static final String CHARGER_INITIAL_TIME = "chargerInitialTime";

    public static final String HOLDER_EPOCH_TIME = "holderEpochTime";
    public static final String HOLDER_INITIAL_TIME = "holderInitialTime";

    public static final String HOLDER_SOFTWARE_REVISION = "holderSoftwareRevision";
    public static final String CHARGER_SOFTWARE_REVISION = "chargerSoftwareRevision";

    public static final String ID = "id";

    /**
     * Realm needs a public no-argument constructor to create managed instances; every other field
     * keeps its Java default, so strings stay null and numbers 0.
     */
    public ErrorLogItemObject() {

        isSynchronized = false;
        isHolderLogItem = false;
    }


    /**
     * Charger-side record: holder epoch time and holder initial time stay 0.
     */
    public ErrorLogItemObject(ScpPacket scpPacket, ChargerDevice chargerDevice, long epochTime) {
        this(scpPacket, chargerDevice, false, epochTime);
    }

    public ErrorLogItemObject(ScpPacket scpPacket, ChargerDevice chargerDevice, boolean isForHolderSide, long epochTime) {
        isSynchronized = false;
        isHolderLogItem = false;

        chargerSerialNumber = chargerDevice.getSerialNumber();
        // Without a paired holder, holderSerialNumber and holderSoftwareRevision stay null;
        // convertToJson later turns the null revision into an empty string.
        if (chargerDevice.getHolderDevice() != null) {
            holderSerialNumber = chargerDevice.getHolderDevice().getSerialNumber();
            holderSoftwareRevision = chargerDevice.getHolderDevice().getSoftwareRevision();
        }
        // A charger whose epoch is not known yet counts from 0.
        long chargerEpoch = chargerDevice.getEpoch() != null ? chargerDevice.getEpoch() : 0;
        chargerSoftwareRevision = chargerDevice.getSoftwareRevision();

        dumpLevel = scpPacket.getDumpLevel();
        dumpRecordIndex = scpPacket.getRecordIndex();
        // record time is relative to the device epoch
        timestamp = chargerEpoch + scpPacket.getTimeOffset();
        error = scpPacket.getError();
        data1 = scpPacket.getData1();
        data2 = scpPacket.getData2();
        notSupported = scpPacket.isNotSupported();
        creationTs = System.currentTimeMillis() / 1000;
        isHolderLogItem = isForHolderSide;

        chargerEpochTime = chargerEpoch;
        // Holder-side records reuse the charger's epoch and the given epochTime for the holder
        // clock values; charger-side records send 0 for both.
        holderEpochTime = isForHolderSide ? chargerEpoch : 0;

        chargerInitialTime = epochTime;
        holderInitialTime = isForHolderSide ? epochTime : 0;
    }

    public int getDumpLevel() {
        return dumpLevel;
    }

    public void setDumpLevel(int dumpLevel) {
        this.dumpLevel = dumpLevel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getData1() {
        return data1;
    }

    public void setData1(int data1) {
        this.data1 = data1;
    }

    public long getData2() {
        return data2;
    }

    public void setData2(long data2) {
        this.data2 = data2;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public boolean isNotSupported() {
        return notSupported;
    }

    public void setNotSupported(boolean notSupported) {
        this.notSupported = notSupported;
    }

    public long getCreationTs() {
        return creationTs;
    }

    public int getDumpRecordIndex() {
        return dumpRecordIndex;
    }

    public void setDumpRecordIndex(int dumpRecordIndex) {
        this.dumpRecordIndex = dumpRecordIndex;
    }

    public String getChargerSerialNumber() {
        return chargerSerialNumber;
    }

    public void setChargerSerialNumber(String chargerSerialNumber) {
        this.chargerSerialNumber = chargerSerialNumber;
    }

    public String getHolderSerialNumber() {
        return holderSerialNumber;
    }

    public void setHolderSerialNumber(String holderSerialNumber) {
        this.holderSerialNumber = holderSerialNumber;
    }

    public boolean isSynchronized() {
        return isSynchronized;
    }

    /**
     * Both constructors start this flag false, and this setter is the only shown way to change it.
     */
    @Override
    public void setSynchronized(boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public boolean isHolderLogItem() {
        return isHolderLogItem;
    }

    public void setHolderLogItem(boolean holderLogItem) {
        isHolderLogItem = holderLogItem;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Any exception while building is printed and null is returned, so callers must handle a null
     * result.
     */
    @Override
    public ErrorLogRecord convertToJson(String userId, String appVersion, boolean realWorld, String appCode, List<ClientMetadata.TermsEntry> termsAccepted) {

        ClientMetadata metadata = new ClientMetadata();

        try {
            ErrorLogRecord item = new ErrorLogRecord(this, userId, realWorld);

            metadata.setApplicationCode(appCode);
            // Charger firmware is passed as stored and may be null, while a missing holder
            // firmware becomes an empty string.
            metadata.setDeviceFirmware(chargerSoftwareRevision);
            metadata.setHolderFirmware(holderSoftwareRevision == null ? "" : holderSoftwareRevision);
            metadata.setApplicationVersion(appVersion);
            metadata.setApplicationHostOs("Android " + Build.VERSION.RELEASE);
            metadata.setApplicationHostOsModel(Build.MODEL);
            metadata.setApplicationHostOsManufacturer(Build.MANUFACTURER);
            // The connection type is fixed to BLE for every record.
            metadata.setDeviceConnection("BLE");

            // Clock times carry the epochTime passed to the constructor, and epoch times carry the
            // charger epoch it read.
            metadata.setChargerClockTime(chargerInitialTime);
            metadata.setHolderClockTime(holderInitialTime);

            metadata.setChargerEpochTime(chargerEpochTime);
            metadata.setHolderEpochTime(holderEpochTime);

            metadata.setTermsAndConditions(termsAccepted);

            item.setMetadata(metadata);


            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}

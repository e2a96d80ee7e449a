package com.brarera.iqos.reader.storage.device;

import com.brarera.iqos.reader.ReaderCodes;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.objects.ErrorLogObject;

import java.io.Serializable;

/**
 * This is a model class representing one device-specific error log entry for charger or holder.
 * <p>
 * For holders, the holderError field shall be set, for chargers it shall not
 *
 * @see HolderDevice
 * @see ChargerDevice
 */
public class ErrorLogEntry implements Serializable, Comparable {
    private int recordId;
    private long creationTimeStamp;
    private boolean critical,
            dismissed,
            holderError;
    private String chargerSerialNumber;
    private String errorDescriptionKey;
    private String softwareRevision;
    private boolean viewed;
    private long holderDeviceNumber;
    private String errorGroupCode;
    private String reactionType;
    private String errorKey;
    private String qureDr;

    public ErrorLogEntry(ErrorLogObject error) {
        this.recordId = error.getId();
        this.critical = error.isCritical();
        this.dismissed = error.isDismissed();
        this.chargerSerialNumber = error.getChargerSerialNumber();
        this.creationTimeStamp = error.getCreationTimeStamp();
        this.errorDescriptionKey = error.getErrorDescriptionKey();
        this.softwareRevision = error.getSoftwareRevision();
        this.viewed = error.isViewed();
        this.holderError = error.isHolderError();
        this.holderDeviceNumber = error.getHolderDeviceNumber();
        this.errorGroupCode = error.getErrorGroupCode();
        this.reactionType = error.getReactionType();
        this.errorKey = error.getErrorKey();
        this.qureDr = error.getQureDr();
    }

    public int getRecordId() {
        return recordId;
    }

    /**
     * Orders oldest first. For example, timestamps 100 and 200 give -1.
     */
    public int compareByCreationTime(ErrorLogEntry other) {
        return creationTimeStamp > other.creationTimeStamp ? 1 :
                creationTimeStamp < other.creationTimeStamp ? -1 : 0;
    }

    public void setReactionType(String reactionType) {
        this.reactionType = reactionType;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    /**
     * @return a flag showing whether the described error should be treated as critical one
     */
    public boolean isCritical() {
        return critical;
    }

    /**
     * @return a serial number of charger to which this error applies
     */
    public String getChargerSerialNumber() {
        return chargerSerialNumber;
    }

    /**
     * Throws ClassCastException if another is not an ErrorLogEntry.
     */
    @Override
    public int compareTo(Object another) {
        return compareByCreationTime((ErrorLogEntry) another);
    }

    /**
     * @return an error description key
     */
    public String getErrorDescriptionKey() {
        return errorDescriptionKey;
    }

    /**
     * @return a timestamp in milliseconds of the moment this error was recorded
     */
    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    /**
     * Holder errors match on holder device number, and charger errors match on charger serial
     * number. Both must also have the same reaction type. The record id, timestamps, keys and the
     * viewed and dismissed flags are ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        ErrorLogEntry that = (ErrorLogEntry) other;

        if (holderError != that.holderError) return false;
        if (holderError) {
            if (holderDeviceNumber != that.holderDeviceNumber) return false;
        } else {
            if (chargerSerialNumber != null ? !chargerSerialNumber.equals
                    (that.chargerSerialNumber) : that.chargerSerialNumber != null)
                return false;
        }

        return (reactionType != null ? reactionType.equals(that.reactionType) : that.reactionType
                == null);

    }

    /**
     * @return a flag whether the current error has been ever seen by user or not
     */
    public boolean isViewed() {
        return viewed;
    }

    /**
     * @return a flag showing whether the current error belongs to holder and shall not to charger
     */
    public boolean isHolderError() {
        return holderError;
    }

    /**
     * @return a holder device to which this error belongs
     */
    public HolderDevice getHolderDevice() {
        return HolderDeviceDao.getInstance().findByDeviceNumber(holderDeviceNumber);
    }

    @Override
    public int hashCode() {
        int result = (holderError ? 1 : 0);
        result = 31 * result + (int) (holderDeviceNumber ^ (holderDeviceNumber >>> 32));
        result = 31 * result + (chargerSerialNumber != null ? chargerSerialNumber.hashCode()
                : 0);
        result = 31 * result + (reactionType != null ? reactionType.hashCode() : 0);
        return result;
    }

    public long getHolderDeviceNumber() {
        return holderDeviceNumber;
    }

    public String getErrorGroupCode() {
        return errorGroupCode;
    }

    /**
     * Parses the stored string on every call.
     */
    public ReaderCodes.DeviceMode getReactionType() {
        return ReaderCodes.DeviceMode.parse(reactionType);
    }

    public String getErrorKey() {
        return errorKey;
    }

    /**
     * Looks the charger up again on every call.
     */
    public ChargerDevice getChargerDevice() {
        return ChargerDeviceRepository.getInstance().getBySerialNumber(chargerSerialNumber);
    }

    public String getQureDr() {
        return qureDr;
    }

}

/*
 * Realm row for an error shown to the user, holding the charger serial number, holder number,
 * software revision, text keys and group code, plus flags for viewed, dismissed, holder-side and
 * critical. It carries no logic: each field is read and written through a plain getter and setter,
 * and the String constants repeat field names so queries elsewhere can refer to them. Fields keep
 * Java defaults until set, so strings start null, numbers 0 and flags false.
 */
package com.brarera.iqos.reader.storage.objects;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class ErrorLogObject extends RealmObject {

    /**
     * Not generated here; callers set a unique id with setId before storing, since Realm allows
     * only one row per primary key value.
     */
    @PrimaryKey
    private int id;
    /**
     * Indexed for lookups by creation time; the shown code fixes no unit for the value.
     */
    @Index
    private long creationTimeStamp;
    private String qureDr;
    private String chargerSerialNumber;
    private String reactionType;
    private String errorKey;
    private String errorDescriptionKey;
    /**
     * Stored as a long number, unlike chargerSerialNumber, which is a String.
     */
    private long holderDeviceNumber;
    private String softwareRevision;
    private String errorGroupCode;
    private boolean isViewed;
    private boolean isDismissed;
    private boolean isHolderError;
    private boolean isCritical;

    /**
     * Each constant must equal its field name exactly; isCritical has no constant, so queries on
     * it need the literal field name.
     */
    public static final String ERROR_GROUP_CODE = "errorGroupCode";
    public static final String IS_VIEWED = "isViewed";
    public static final String QURE_DR = "qureDr";
    public static final String CHARGER_SERIAL_NUMBER = "chargerSerialNumber";
    public static final String REACTION_TYPE = "reactionType";
    public static final String ERROR_KEY = "errorKey";
    public static final String ERROR_DESCRIPTION_KEY = "errorDescriptionKey";
    public static final String HOLDER_DEVICE_NUMBER = "holderDeviceNumber";
    public static final String IS_DISMISSED = "isDismissed";
    public static final String ID = "id";
    public static final String IS_HOLDER_ERROR = "isHolderError";
    public static final String CREATION_TIME_STAMP = "creationTimeStamp";

    /**
     * Realm needs this public no-argument constructor to create managed instances.
     */
    public ErrorLogObject() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public void setCreationTimeStamp(long creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
    }

    public String getQureDr() {
        return qureDr;
    }

    public void setQureDr(String qureDr) {
        this.qureDr = qureDr;
    }

    public String getChargerSerialNumber() {
        return chargerSerialNumber;
    }

    public void setChargerSerialNumber(String chargerSerialNumber) {
        this.chargerSerialNumber = chargerSerialNumber;
    }

    public String getReactionType() {
        return reactionType;
    }

    public void setReactionType(String reactionType) {
        this.reactionType = reactionType;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorDescriptionKey() {
        return errorDescriptionKey;
    }

    public void setErrorDescriptionKey(String errorDescriptionKey) {
        this.errorDescriptionKey = errorDescriptionKey;
    }

    public long getHolderDeviceNumber() {
        return holderDeviceNumber;
    }

    public void setHolderDeviceNumber(long holderDeviceNumber) {
        this.holderDeviceNumber = holderDeviceNumber;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    public String getErrorGroupCode() {
        return errorGroupCode;
    }

    public void setErrorGroupCode(String errorGroupCode) {
        this.errorGroupCode = errorGroupCode;
    }

    public boolean isViewed() {
        return isViewed;
    }

    /**
     * The setter drops the is prefix, but the stored field and IS_VIEWED keep it; the same holds
     * for dismissed, holder error and critical.
     */
    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    public boolean isDismissed() {
        return isDismissed;
    }

    public void setDismissed(boolean dismissed) {
        isDismissed = dismissed;
    }

    public boolean isHolderError() {
        return isHolderError;
    }

    public void setHolderError(boolean holderError) {
        isHolderError = holderError;
    }

    public boolean isCritical() {
        return isCritical;
    }

    public void setCritical(boolean critical) {
        isCritical = critical;
    }
}

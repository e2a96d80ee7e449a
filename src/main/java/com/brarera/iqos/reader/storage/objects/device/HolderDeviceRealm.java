/*
 * A Realm-persisted snapshot of a holder device, keyed by its numeric device number. Values come
 * from a HolderDevice, first through the copying constructor and later through updateFields.
 * updateFields refreshes every other field but leaves the key alone. The status is stored only as
 * its name string, and the string constants give Realm field names for queries on this class.
 */
package com.brarera.iqos.reader.storage.objects.device;

import com.brarera.iqos.reader.storage.device.HolderDevice;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class HolderDeviceRealm extends RealmObject {

    /**
     * Each constant spells one field name below (registrationTime, registrationFailureReason,
     * deviceSerialNumber, deviceNumber, status) and must change along with that field.
     */
    public static final String DEVICE_REGISTRATION_TIME = "registrationTime";
    public static final String DEVICE_REGISTRATION_FAIL_REASON = "registrationFailureReason";
    public static final String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";
    public static final String DEVICE_NUMBER = "deviceNumber";
    public static final String DEVICE_STATUS = "status";

    /**
     * The device number is the primary key, so one record exists per holder number. updateFields
     * never touches it, which keeps the key stable when a stored record is refreshed.
     */
    @PrimaryKey
    private long deviceNumber;
    private long epoch;
    private String name;
    private String deviceSerialNumber;
    private boolean wasPaired;
    /**
     * This is a boxed Boolean, so it can hold null, for example when getHaptic() on the source
     * returns null, unlike the primitive booleans around it.
     */
    private Boolean isHaptic;
    private String productId;
    private String parentCodeIdentify;
    private String parentProductId;
    private String codeIdentify;
    private String assetKey;
    private boolean isBLE;
    private boolean notificationEnabled;
    private String softwareRevision;
    private String status;
    private long registrationTime;
    private String consumerId;
    private String registrationFailureReason;

    /**
     * This no-argument constructor is for Realm. It leaves every field at its default, including a
     * device number of 0 and a null isHaptic.
     */
    public HolderDeviceRealm() {
    }

    /**
     * It sets the key first and then fills everything else from the same device through
     * updateFields, so construction and refresh share one copying path. The device must be
     * non-null and must have a status.
     */
    public HolderDeviceRealm(HolderDevice holderDevice) {
        this.deviceNumber = holderDevice.getDeviceNumber();
        updateFields(holderDevice);
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public boolean isBLE() {
        return isBLE;
    }

    public void setBLE(boolean BLE) {
        isBLE = BLE;
    }

    public String getCodeIdentify() {
        return codeIdentify;
    }

    public void setCodeIdentify(String codeIdentify) {
        this.codeIdentify = codeIdentify;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public void setAssetKey(String assetKey) {
        this.assetKey = assetKey;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getParentCodeIdentify() {
        return parentCodeIdentify;
    }

    public void setParentCodeIdentify(String parentCodeIdentify) {
        this.parentCodeIdentify = parentCodeIdentify;
    }

    public String getParentProductId() {
        return parentProductId;
    }

    public void setParentProductId(String parentProductId) {
        this.parentProductId = parentProductId;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public long getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(long deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean wasPaired() {
        return wasPaired;
    }

    public void setWasPaired(boolean wasPaired) {
        this.wasPaired = wasPaired;
    }

    /**
     * It may return null, and unboxing the result into a boolean without a check throws
     * NullPointerException.
     */
    public Boolean isHaptic() {
        return isHaptic;
    }

    public void setHaptic(Boolean haptic) {
        isHaptic = haptic;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public long getRegistrationTime() {
        return registrationTime;
    }

    public void setRegistrationTime(long registrationTime) {
        this.registrationTime = registrationTime;
    }

    public String getRegistrationFailureReason() {
        return registrationFailureReason;
    }

    public void setRegistrationFailureReason(String registrationFailureReason) {
        this.registrationFailureReason = registrationFailureReason;
    }

    /**
     * It overwrites every non-key field from the device, so a managed record must be changed
     * inside a Realm write transaction. The device's number is never compared with this record's,
     * so passing a different holder stores that holder's data under this record's key.
     */
    public void updateFields(HolderDevice device) {
        this.epoch = device.getEpoch();
        this.name = device.getName();
        this.deviceSerialNumber = device.getSerialNumber();
        this.productId = device.getProductId();
        this.parentCodeIdentify = device.getParentCodeIdentify();
        this.parentProductId = device.getParentProductId();
        this.codeIdentify = device.getCodeIdentify();
        this.assetKey = device.getAssetKey();
        this.isHaptic = device.getHaptic();
        this.wasPaired = device.wasPaired();
        this.isBLE = device.isBLE();
        this.notificationEnabled = device.isNotificationEnabled();
        this.softwareRevision = device.getSoftwareRevision();
        // The device's status must be non-null. getStatusName() is called on it without a check, so a
        // null status throws NullPointerException.
        this.status = device.getStatus().getStatusName();
        this.registrationTime = device.getRegistrationTime();
        this.registrationFailureReason = device.getRegistrationFailureReason();
        this.consumerId = device.getConsumerId();
    }
}

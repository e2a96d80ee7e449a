/*
 * A Realm-persisted snapshot of a charger device, keyed by its address. It is built by copying
 * values out of a ChargerDevice. A holder, when the charger has one, is stored as a linked
 * HolderDeviceRealm, and the status is kept only as its name string. After construction every
 * field is plain state read and written through getters and setters, so changes made here do not
 * flow back to the source ChargerDevice.
 */
package com.brarera.iqos.reader.storage.objects.device;

import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.HolderDevice;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChargerDeviceRealm extends RealmObject {
    /**
     * These are Realm field-name strings that match the address and deviceSerialNumber fields
     * below. Renaming either field without updating its constant breaks any query that uses it.
     */
    public static final String ADDRESS = "address";
    public static final String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";

    /**
     * The device address is the primary key, so at most one record per address can exist in a
     * Realm.
     */
    @SuppressWarnings("unused")
    @PrimaryKey
    private String address;

    private String deviceSerialNumber;
    private HolderDeviceRealm holderDevice;
    /**
     * This holds the string from getStatus().getStatusName() of the source device, not the status
     * object.
     */
    private String status;
    private String softwareRevision;

    private boolean isPairing;

    private String productId;
    /**
     * This is a boxed Long, so it can be null, unlike the primitive long epoch on the holder
     * record.
     */
    private Long epoch;
    private String name;
    private long deviceNumber;

    /**
     * It starts at -1 rather than 0 when the no-argument constructor is used. The copying
     * constructor replaces it with whatever the source charger reports.
     */
    private int batteryLevel = -1;

    private String codeIdentify;
    private String assetKey;

    private String parentCodeIdentify;
    private String parentProductId;

    private boolean isNotifyHolderNotCharging;
    private boolean isNotifyHolderCharged;
    private int holderChargedVibrationMills;
    private boolean shouldNotification6BeReminded;

    private long notification6Timestamp;
    private boolean isNotificationEnabled;
    private String consumerId;

    private long registrationTime;
    private String registrationFailureReason;
    private long creationTimeStamp;

    /**
     * Realm needs this no-argument constructor to create and load instances. Fields keep their
     * defaults, including a battery level of -1.
     */
    public ChargerDeviceRealm() {
    }

    /**
     * It copies every field from the charger into a new unmanaged object. The source must be
     * non-null, and the object still has to be written into a Realm to be stored.
     */
    public ChargerDeviceRealm(ChargerDevice chargerDevice) {
        this.address = chargerDevice.getAddress();
        this.name = chargerDevice.getName();
        this.deviceNumber = chargerDevice.getDeviceNumber();
        this.epoch = chargerDevice.getEpoch();
        this.batteryLevel = chargerDevice.getBatteryLevel();
        this.codeIdentify = chargerDevice.getCodeIdentify();
        this.productId = chargerDevice.getProductId();
        this.deviceSerialNumber = chargerDevice.getSerialNumber();
        this.parentCodeIdentify = chargerDevice.getParentCodeIdentify();
        this.parentProductId = chargerDevice.getParentProductId();
        this.assetKey = chargerDevice.getAssetKey();
        this.shouldNotification6BeReminded = chargerDevice.isShouldNotification6BeReminded();
        this.notification6Timestamp = chargerDevice.getNotification6Timestamp();
        this.isNotificationEnabled = chargerDevice.isNotificationEnabled();
        this.creationTimeStamp = chargerDevice.getCreationTimeStamp();
        this.isPairing = chargerDevice.isPairing();

        // A missing holder leaves holderDevice null. A present holder is converted through
        // HolderDeviceRealm's constructor, which reads the holder's status without a null check,
        // so a holder with no status makes this constructor throw.
        HolderDevice holderDeviceObj = chargerDevice.getHolderDevice();
        if (holderDeviceObj != null) {
            holderDevice = new HolderDeviceRealm(holderDeviceObj);
        }
        // Unlike the holder path, a null charger status is tolerated here and stored as null.
        // Otherwise only the status name string is kept.
        this.status = chargerDevice.getStatus() != null ? chargerDevice.getStatus().getStatusName() : null;
        this.softwareRevision = chargerDevice.getSoftwareRevision();
        this.isNotifyHolderNotCharging = chargerDevice.isNotifyHolderNotCharging();
        this.isNotifyHolderCharged = chargerDevice.isNotifyHolderCharged();
        this.holderChargedVibrationMills = chargerDevice.getHolderChargedVibrationMills();
        this.registrationTime = chargerDevice.getRegistrationTime();
        this.registrationFailureReason = chargerDevice.getRegistrationFailureReason();
        this.consumerId = chargerDevice.getConsumerId();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * It may return null because epoch is a boxed Long, so callers that unbox it must check first.
     */
    public Long getEpoch() {
        return epoch;
    }

    public void setEpoch(Long epoch) {
        this.epoch = epoch;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(long deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    /**
     * It returns null when the source charger had no holder at copy time and none has been set
     * since.
     */
    public HolderDeviceRealm getHolderDevice() {
        return holderDevice;
    }

    /**
     * Passing null removes the link to a holder.
     */
    public void setHolderDevice(HolderDeviceRealm holderDevice) {
        this.holderDevice = holderDevice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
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

    public boolean isPairing() {
        return isPairing;
    }

    public void setPairing(boolean pairing) {
        isPairing = pairing;
    }

    public boolean isNotifyHolderNotCharging() {
        return isNotifyHolderNotCharging;
    }

    public boolean isNotifyHolderCharged() {
        return isNotifyHolderCharged;
    }

    public int getHolderChargedVibrationMills() {
        return holderChargedVibrationMills;
    }

    public void setNotifyHolderCharged(boolean isNotifyHolderCharged) {
        this.isNotifyHolderCharged = isNotifyHolderCharged;
    }

    public void setNotifyHolderNotCharging(boolean notifyHolderNotCharging) {
        this.isNotifyHolderNotCharging = notifyHolderNotCharging;
    }

    public void setHolderChargedVibrationMills(int holderChargedVibrationMills) {
        this.holderChargedVibrationMills = holderChargedVibrationMills;
    }

    public boolean isShouldNotification6BeReminded() {
        return shouldNotification6BeReminded;
    }

    public void setShouldNotification6BeReminded(boolean shouldNotification6BeReminded) {
        this.shouldNotification6BeReminded = shouldNotification6BeReminded;
    }

    public long getNotification6Timestamp() {
        return notification6Timestamp;
    }

    public void setNotification6Timestamp(long notification6Timestamp) {
        this.notification6Timestamp = notification6Timestamp;
    }

    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    public void setNotificationEnabled(boolean isNotificationEnabled) {
        this.isNotificationEnabled = isNotificationEnabled;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public void setCreationTimeStamp(long creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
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
}

/*
 * Holds a pending device record, built in one of two ways. It is either copied field by field from
 * a stored PendingChargerDeviceRealm, with its holder wrapped in a HolderDevice, or created from a
 * serial number and device number, with the current time as its creation stamp. Product type is
 * not stored but recomputed from the serial number on each request. equals and hashCode rest on
 * the device number alone, while compareTo orders by creation time with the newest first. The
 * device type is fixed at PENDING, the battery level at -1 and isHolder at false.
 */
package com.brarera.iqos.reader.storage.device;

import com.brarera.iqos.reader.storage.objects.device.HolderDeviceRealm;
import com.brarera.iqos.reader.storage.objects.device.PendingChargerDeviceRealm;

public class PendingChargerDevice implements DeviceInfo {

    private String deviceSerialNumber;
    private String productId;
    private String parentProductId;
    private long deviceNumber;
    private String name;
    private String codeIdentify;
    private String parentCodeIdentify;
    private String assetKey;
    private RegistrationStatus status;
    private String softwareRevision;
    private long registrationTime;
    private String address;
    private boolean ble;
    /**
     * These three flags default to true for devices built from a serial number; the stored-record
     * constructor overwrites them.
     */
    private boolean notificationEnabled = true;
    private boolean notifyHolderNotCharging = true;
    private boolean notifyHolderCharged = true;

    /**
     * Copied from the stored record; stays 0 for devices built from a serial number.
     */
    private int holderChargedVibrationMills;

    /**
     * Null when the stored record has no holder, and always null after the serial-number
     * constructor.
     */
    private HolderDevice holderDevice;
    private String registrationFailureReason;
    private long creationTimeStamp;

    /**
     * Copies every stored field. The status string goes through RegistrationStatus.fromName, so a
     * missing or unrecognised name leaves status null rather than failing.
     */
    public PendingChargerDevice(PendingChargerDeviceRealm deviceRealm) {
        deviceNumber = deviceRealm.getDeviceNumber();
        deviceSerialNumber = deviceRealm.getDeviceSerialNumber();
        parentCodeIdentify = deviceRealm.getParentCodeIdentify();
        codeIdentify = deviceRealm.getCodeIdentify();
        productId = deviceRealm.getProductId();
        parentProductId = deviceRealm.getParentProductId();
        ble = deviceRealm.isBLE();
        name = deviceRealm.getName();
        assetKey = deviceRealm.getAssetKey();
        address = deviceRealm.getAddress();
        HolderDeviceRealm holderDeviceRealm = deviceRealm.getHolderDevice();
        if (holderDeviceRealm != null) {
            holderDevice = new HolderDevice(holderDeviceRealm);
        }
        softwareRevision = deviceRealm.getSoftwareRevision();
        notificationEnabled = deviceRealm.isNotificationEnabled();
        notifyHolderNotCharging = deviceRealm.isNotifyHolderNotCharging();
        notifyHolderCharged = deviceRealm.isNotifyHolderCharged();
        holderChargedVibrationMills = deviceRealm.getHolderChargedVibrationMills();
        status = RegistrationStatus.fromName(deviceRealm.getStatus());
        registrationTime = deviceRealm.getRegistrationTime();
        registrationFailureReason = deviceRealm.getRegistrationFailureReason();
        creationTimeStamp = deviceRealm.getCreationTimeStamp();
    }

    /**
     * Sets only the serial, the number and the creation time. Name, ids, status and the other
     * strings stay null and registrationTime stays 0 until the setters fill them.
     */
    public PendingChargerDevice(String serialNumber, long deviceNumber) {
        this.deviceSerialNumber = serialNumber;
        this.deviceNumber = deviceNumber;
        // The creation stamp drives compareTo, so a newly built device sorts ahead of older ones.
        creationTimeStamp = System.currentTimeMillis();
    }

    @Override
    public long getRegistrationTime() {
        return registrationTime;
    }

    @Override
    public String getRegistrationFailureReason() {
        return registrationFailureReason;
    }

    @Override
    public ProductType getProductType() {
        // Parsed on every call, so a short or non-hex serial throws here each time and a null
        // serial gives UNKNOWN.
        return ProductType.fromSerialNumber(deviceSerialNumber);
    }

    /**
     * Returns -1 when this device was created later than the other, 0 on equal stamps and 1
     * otherwise, so an ascending sort lists the newest first. Example: this at 2000 and the other
     * at 1000 gives -1, placing this first.
     */
    public int compareByCreationTime(DeviceInfo another) {
        long anotherCreationTimeStamp = another.getCreationTimeStamp();
        return anotherCreationTimeStamp < creationTimeStamp ? -1 : (anotherCreationTimeStamp == creationTimeStamp ? 0 : 1);
    }

    @Override
    public int compareTo(DeviceInfo another) {
        // Ordering uses creation time while equality uses deviceNumber, so two different devices
        // created in the same millisecond compare as 0 yet are not equal.
        return compareByCreationTime(another);
    }

    @Override
    public void setStatus(RegistrationStatus status) {
        this.status = status;
    }

    public void setBle(boolean ble) {
        this.ble = ble;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    @Override
    public String getSerialNumber() {
        return deviceSerialNumber;
    }

    @Override
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public HolderDevice getHolderDevice() {
        return holderDevice;
    }

    @Override
    public long getDeviceNumber() {
        return deviceNumber;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getParentCodeIdentify() {
        return parentCodeIdentify;
    }

    @Override
    public void setRegistrationTime(long registrationTime) {
        this.registrationTime = registrationTime;
    }

    @Override
    public void setCodeIdentify(String codeIdentify) {
        this.codeIdentify = codeIdentify;
    }

    @Override
    public void setParentCodeIdentify(String parentCodeIdentify) {
        this.parentCodeIdentify = parentCodeIdentify;
    }

    public boolean isBle() {
        return ble;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public void setAssetKey(String assetKey) {
        this.assetKey = assetKey;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setParentProductId(String productId) {
        parentProductId = productId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit device number into an int by XOR of its two halves, matching equals;
        // for example 0x100000002 gives 1 ^ 2 = 3.
        return (int) (deviceNumber ^ (deviceNumber >>> 32));
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.PENDING;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setRegistrationFailureReason(String errorCode) {
        registrationFailureReason = errorCode;
    }

    @Override
    public String getCodeIdentify() {
        return codeIdentify;
    }

    @Override
    public int getBatteryLevel() {
        // Returns the fixed value -1 because this record keeps no battery level.
        return -1;
    }

    @Override
    public boolean isHolder() {
        return false;
    }

    public String getParentProductId() {
        return parentProductId;
    }

    public boolean isNotifyHolderNotCharging() {
        return notifyHolderNotCharging;
    }

    public boolean isNotifyHolderCharged() {
        return notifyHolderCharged;
    }

    public int getHolderChargedVibrationMills() {
        return holderChargedVibrationMills;
    }

    @Override
    public String getAssetKey() {
        return assetKey;
    }

    @Override
    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    @Override
    public RegistrationStatus getStatus() {
        return status;
    }

    @Override
    public String getSoftwareRevision() {
        return softwareRevision;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check means a subclass instance never equals a PendingChargerDevice,
        // even with the same device number.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PendingChargerDevice that = (PendingChargerDevice) o;
        return deviceNumber == that.deviceNumber;
    }
}

/*
 * Holds one holder's data as a Serializable object, filled from a HolderDeviceRealm row, from a
 * serial number and device number, or through setters. Identity is the deviceNumber alone. Several
 * DeviceInfo methods return fixed values rather than fields: no address, battery level -1,
 * creation timestamp 0, and a comparison that always returns 0. isHolder has no connection of its
 * own; it finds the charger carrying this holder through DeviceManager and asks that charger.
 */
package com.brarera.iqos.reader.storage.device;

import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqos.reader.storage.objects.device.HolderDeviceRealm;

import java.io.Serializable;

public class HolderDevice implements DeviceInfo, Serializable {
    private long deviceNumber;
    private long epoch;
    private String name;
    private String codeIdentify;
    private String productId;
    private String deviceSerialNumber;
    private String parentCodeIdentify;
    private String parentProductId;
    /**
     * Boxed, so it can hold null, which is what the no-argument and serial-number constructors
     * leave; ble is a plain boolean that defaults to false.
     */
    private Boolean haptic;
    private boolean ble;
    private String assetKey;
    private String consumerId;
    private boolean notificationEnabled = true;
    private boolean paired;
    /**
     * UNREGISTERED until a setter or the realm constructor replaces it.
     */
    private RegistrationStatus status = RegistrationStatus.UNREGISTERED;
    private long registrationTime;
    private String registrationFailureReason;

    @Override
    public long getRegistrationTime() {
        return registrationTime;
    }

    @Override
    public String getRegistrationFailureReason() {
        return registrationFailureReason;
    }

    private String softwareRevision;

    @Override
    public ProductType getProductType() {
        return ProductType.fromSerialNumber(deviceSerialNumber);
    }

    /**
     * Always 0, so compareTo treats every pair of holders as equal, and a stable sort such as
     * Collections.sort leaves holders in their input order.
     */
    public int compareByRegistrationTime(DeviceInfo rightInfo) {
        return 0;
    }

    @Override
    public void setStatus(RegistrationStatus status) {
        this.status = status;
    }

    public void setHaptic(Boolean haptic) {
        this.haptic = haptic;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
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


    public long getEpoch() {
        return epoch;
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    @Override
    public int compareTo(DeviceInfo other) {
        return compareByRegistrationTime(other);
    }

    @Override
    public long getDeviceNumber() {
        return deviceNumber;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies the stored fields. Status is resolved with RegistrationStatus.valueOf on the stored
     * string, whereas ChargerDevice resolves its status through fromName.
     */
    public HolderDevice(HolderDeviceRealm realmObject) {
        this.deviceNumber = realmObject.getDeviceNumber();
        this.epoch = realmObject.getEpoch();
        this.name = realmObject.getName();
        this.codeIdentify = realmObject.getCodeIdentify();
        this.productId = realmObject.getProductId();
        this.deviceSerialNumber = realmObject.getDeviceSerialNumber();
        this.parentCodeIdentify = realmObject.getParentCodeIdentify();
        this.parentProductId = realmObject.getParentProductId();
        this.haptic = realmObject.isHaptic();
        this.ble = realmObject.isBLE();
        this.assetKey = realmObject.getAssetKey();
        this.paired = realmObject.wasPaired();
        this.notificationEnabled = realmObject.isNotificationEnabled();
        this.softwareRevision = realmObject.getSoftwareRevision();
        this.registrationFailureReason = realmObject.getRegistrationFailureReason();
        this.registrationTime = realmObject.getRegistrationTime();
        this.status = RegistrationStatus.valueOf(realmObject.getStatus());
        this.consumerId = realmObject.getConsumerId();
    }

    public HolderDevice() {
    }

    /**
     * Sets only the serial and device numbers; every other field keeps its declared default, such
     * as status UNREGISTERED and notificationEnabled true.
     */
    public HolderDevice(String deviceSerialNumber, long deviceNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
        this.deviceNumber= deviceNumber;
    }

    @Override
    public void setRegistrationTime(long registrationTime) {
        this.registrationTime = registrationTime;
    }

    @Override
    public void setCodeIdentify(String codeIdentify) {
        this.codeIdentify = codeIdentify;
    }

    public boolean isBLE() {
        return ble;
    }

    /**
     * Equality rests on deviceNumber alone, so two holders with different serial numbers but the
     * same number are equal. isHolder below relies on this to match the holder attached to each
     * charger.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        HolderDevice that = (HolderDevice) other;

        return deviceNumber == that.deviceNumber;

    }

    public Boolean getHaptic() {
        return haptic;
    }

    @Override
    public void setParentCodeIdentify(String parentCodeIdentify) {
        this.parentCodeIdentify = parentCodeIdentify;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    /**
     * @param assetKey - an asset key to set
     */
    @Override
    public void setAssetKey(String assetKey) {
        this.assetKey = assetKey;
    }

    @Override
    public String getAddress() {
        // Always null; no address field is kept for holders.
        return null;
    }

    @Override
    public void setParentProductId(String parentProductId) {

        this.parentProductId = parentProductId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit deviceNumber into 32 bits by XORing its high and low halves, matching
        // equals on the same field.
        return (int) (deviceNumber ^ (deviceNumber >>> 32));
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.HOLDER;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setRegistrationFailureReason(String registrationFailureReason) {
        this.registrationFailureReason = registrationFailureReason;
    }

    @Override
    public String getCodeIdentify() {
        return codeIdentify;
    }

    @Override
    public int getBatteryLevel() {
        // Always -1, the same value ChargerDevice starts its batteryLevel with.
        return -1;
    }

    @Override
    public boolean isHolder() {
        // Checks chargers in the order DeviceManager returns them and decides on the first whose
        // holder equals this one, returning that charger's isHolder result, which is true only
        // with a ready or connected connection. A charger with no holder never matches, because
        // equals returns false for null, and no match at all gives false.
        for (ChargerDevice charger : DeviceManager.getInstance().getChargers()) {
            if (equals(charger.getHolderDevice())) {
                if (charger.isHolder()) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * @return a parent asset code identifier
     */
    public String getParentCodeIdentify() {
        return parentCodeIdentify;
    }

    public String getParentProductId() {
        return parentProductId;
    }

    public boolean wasPaired() {
        return paired;
    }

    public String getConsumerId() {
        return consumerId;
    }

    /**
     * @return an asset key
     */
    @Override
    public String getAssetKey() {
        return assetKey;
    }

    @Override
    public long getCreationTimeStamp() {
        // Always 0; no creation timestamp is stored for holders.
        return 0;
    }

    @Override
    public RegistrationStatus getStatus() {
        return status;
    }

    /**
     * @return a software version of the current holder
     */
    @Override
    public String getSoftwareRevision() {
        return softwareRevision;
    }
}

/*
 * Holds one charger's data as a plain Serializable object. It is filled either field by field
 * through setters or in one pass from a ChargerDeviceRealm row, whose attached holder is converted
 * into a HolderDevice. Runtime values such as connectionState, lastSeenTime and lastSyncTime are
 * not read from the row and stay at their defaults until set. Two chargers are equal when their
 * addresses match, while sorting goes by creation timestamp with the newest first. isHolder reads
 * live state from DeviceConnectionManager on every call rather than from stored fields.
 */
package com.brarera.iqos.reader.storage.device;

import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.reader.storage.objects.device.ChargerDeviceRealm;
import com.brarera.iqos.reader.storage.objects.device.HolderDeviceRealm;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;

import java.io.Serializable;

public class ChargerDevice implements DeviceInfo, Serializable {
    private static String TAG = "a";
    private long lastSyncTime;
    private long deviceNumber;
    /**
     * Boxed, so it can be null; the realm constructor copies the row's value as is.
     */
    private Long epoch;
    private String name;
    private String consumerId;
    private String codeIdentify;
    private String productId;
    private String deviceSerialNumber;
    private String parentCodeIdentify;
    private String parentProductId;
    private String assetKey;
    private long creationTimeStamp;
    private String address;
    private RegistrationStatus status;
    /**
     * Detached copy of the attached holder. setHolderDevice replaces it as a whole, and
     * HolderDevice.isHolder reads it to find which charger carries a given holder.
     */
    private HolderDevice holderDevice;
    private long registrationTime;
    private String registrationFailureReason;
    /**
     * Not filled by the realm constructor; it is set from outside through setConnectionState and
     * is otherwise null. isHolder does not read it and queries DeviceConnectionManager instead.
     */
    private ConnectionState connectionState;
    private long lastSeenTime;
    /**
     * -1 marks an unknown battery level for objects made with the no-argument constructor; the
     * realm constructor overwrites it.
     */
    private int batteryLevel = -1;
    /**
     * This and the other true defaults below apply only to objects made with the no-argument
     * constructor; the realm constructor copies the stored values.
     */
    private boolean shouldNotification6BeReminded = true;
    private long notification6Timestamp;
    private boolean notificationEnabled = true;
    private boolean pairing;
    private String softwareRevision;
    private boolean notifyHolderNotCharging = true;
    private boolean notifyHolderCharged = true;
    private int holderChargedVibrationMills;

    public ChargerDevice() {
    }

    /**
     * Copies the stored fields one by one. A row with no holder leaves holderDevice null, and the
     * status name is converted through RegistrationStatus.fromName. lastSyncTime, lastSeenTime and
     * connectionState are not part of the copy.
     */
    public ChargerDevice(ChargerDeviceRealm chargerDeviceRealm) {
        this.address = chargerDeviceRealm.getAddress();
        this.name = chargerDeviceRealm.getName();
        this.deviceNumber = chargerDeviceRealm.getDeviceNumber();
        this.epoch = chargerDeviceRealm.getEpoch();
        this.batteryLevel = chargerDeviceRealm.getBatteryLevel();
        this.codeIdentify = chargerDeviceRealm.getCodeIdentify();
        this.productId = chargerDeviceRealm.getProductId();
        this.deviceSerialNumber = chargerDeviceRealm.getDeviceSerialNumber();
        this.parentCodeIdentify = chargerDeviceRealm.getParentCodeIdentify();
        this.parentProductId = chargerDeviceRealm.getParentProductId();
        this.assetKey = chargerDeviceRealm.getAssetKey();
        this.shouldNotification6BeReminded = chargerDeviceRealm.isShouldNotification6BeReminded();
        this.notification6Timestamp = chargerDeviceRealm.getNotification6Timestamp();
        this.notificationEnabled = chargerDeviceRealm.isNotificationEnabled();
        this.creationTimeStamp = chargerDeviceRealm.getCreationTimeStamp();
        this.pairing = chargerDeviceRealm.isPairing();
        HolderDeviceRealm holderDeviceRealm = chargerDeviceRealm.getHolderDevice();
        if (holderDeviceRealm != null) {
            this.holderDevice = new HolderDevice(holderDeviceRealm);
        }

        this.status = RegistrationStatus.fromName(chargerDeviceRealm.getStatus());
        this.softwareRevision = chargerDeviceRealm.getSoftwareRevision();
        this.notifyHolderNotCharging = chargerDeviceRealm.isNotifyHolderNotCharging();
        this.notifyHolderCharged = chargerDeviceRealm.isNotifyHolderCharged();
        this.holderChargedVibrationMills = chargerDeviceRealm.getHolderChargedVibrationMills();
        this.registrationTime = chargerDeviceRealm.getRegistrationTime();
        this.registrationFailureReason = chargerDeviceRealm.getRegistrationFailureReason();
        this.consumerId = chargerDeviceRealm.getConsumerId();
    }

    /**
     * Parses softwareRevision anew on each call. SoftwareVersion is an inner class, so every
     * instance also keeps a reference to this charger.
     */
    public SoftwareVersion getSoftwareVersion() {
        return new SoftwareVersion(softwareRevision);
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
    public long getRegistrationTime() {
        return registrationTime;
    }

    @Override
    public String getRegistrationFailureReason() {
        return registrationFailureReason;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public ProductType getProductType() {
        // Derived from the serial number on each call rather than stored, so it follows
        // setDeviceSerialNumber immediately.
        return ProductType.fromSerialNumber(deviceSerialNumber);
    }

    public String getConsumerId() {
        return this.consumerId;
    }

    /**
     * Orders by creationTimeStamp, not registrationTime, and in descending order. With this at 200
     * and other at 100 it returns -1 and places this first, so newer chargers sort ahead of older
     * ones. Equal timestamps give 0.
     */
    public int compareByRegistrationTime(DeviceInfo other) {
        return other.getCreationTimeStamp() < this.creationTimeStamp ? -1 : other
                .getCreationTimeStamp() == this.creationTimeStamp ? 0 : 1;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setDeviceNumber(long deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setHolderDevice(HolderDevice holderDevice) {
        this.holderDevice = holderDevice;
    }

    @Override
    public void setStatus(RegistrationStatus status) {
        this.status = status;
    }

    public void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    public void setEpoch(Long epoch) {
        this.epoch = epoch;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setPairing(boolean pairing) {
        this.pairing = pairing;
    }

    public boolean isNotificationEnabled() {
        return this.notificationEnabled;
    }

    @Override
    public String getSerialNumber() {
        return this.deviceSerialNumber;
    }

    public void setCreationTimeStamp(long creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
    }

    @Override
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setNotifyHolderNotCharging(boolean notifyHolderNotCharging) {
        this.notifyHolderNotCharging = notifyHolderNotCharging;
    }

    /**
     * @return epoch of current device
     */
    public Long getEpoch() {
        return epoch;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNotifyHolderCharged(boolean notifyHolderCharged) {
        this.notifyHolderCharged = notifyHolderCharged;
    }

    /**
     * Natural ordering is therefore newest creation timestamp first, the same as
     * compareByRegistrationTime.
     */
    @Override
    public int compareTo(DeviceInfo other) {
        return compareByRegistrationTime(other);
    }

    /**
     * @return Charger device number
     */
    @Override
    public long getDeviceNumber() {
        return this.deviceNumber;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * @param name - a charger name to set
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setRegistrationTime(long registrationTime) {
        this.registrationTime = registrationTime;
    }

    @Override
    public void setCodeIdentify(String codeIdentify) {
        this.codeIdentify = codeIdentify;
    }

    /**
     * Always returns true for chargers.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Identity is the address alone: other fields are ignored, and two chargers with null
     * addresses are equal. hashCode uses the same field, so the two stay consistent for hash-based
     * collections.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        ChargerDevice chargerDevice = (ChargerDevice) other;

        if (address != null) {
            return address.equals(chargerDevice.address);
        } else return chargerDevice.address == null;
    }

    public String getParentProductId() {
        return parentProductId;
    }

    /**
     * @param parentCodeIdentify - a parent asset code identifier to set
     */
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
        return address;
    }

    @Override
    public void setParentProductId(String parentProductId) {
        this.parentProductId = parentProductId;
    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }

    @Override
    public DeviceType getDeviceType() {
        // Fixed per class, so every ChargerDevice reports CHARGER whatever its fields hold.
        return DeviceType.CHARGER;
    }

    /**
     * @return a name of the current charger
     */
    @Override
    public String getName() {
        return name;
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    @Override
    public void setRegistrationFailureReason(String registrationFailureReason) {
        this.registrationFailureReason = registrationFailureReason;
    }

    /**
     * @return a code identify of the current charger
     */
    @Override
    public String getCodeIdentify() {
        return codeIdentify;
    }

    /**
     * Returns get battery level
     */
    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Returns false if device is disconnected
     */
    @Override
    public boolean isHolder() {
        // Looks up the live connection for this charger each time. The result is true only in
        // STATE_READY_TO_USE or STATE_CONNECTED, and false with no connection or in any other
        // state.
        Connection connection = DeviceConnectionManager.getInstance().getConnection(this);
        return connection != null && (connection.getState() == ConnectionState
                .STATE_READY_TO_USE || connection
                .getState() == ConnectionState.STATE_CONNECTED);

    }

    public HolderDevice getHolderDevice() {
        return holderDevice;
    }

    /**
     * @return holder device id
     */
    public long getHolderDeviceNumber() {
        // Falls back to 0 when no holder is attached.
        return holderDevice == null ? 0 : holderDevice.getDeviceNumber();
    }

    /**
     * @return holder software version
     */
    public String getHolderSoftwareRevision() {
        // Falls back to an empty string, not null, when no holder is attached.
        return holderDevice == null ? "" : holderDevice.getSoftwareRevision();
    }

    /**
     * @return a parent asset code identifier
     */
    public String getParentCodeIdentify() {
        return parentCodeIdentify;
    }

    /**
     * @return an asset key
     */
    @Override
    public String getAssetKey() {
        return assetKey;
    }

    public boolean isShouldNotification6BeReminded() {
        return shouldNotification6BeReminded;
    }

    @Override
    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public boolean isPairing() {
        return pairing;
    }

    /**
     * @return a RegistrationStatus
     */
    @Override
    public RegistrationStatus getStatus() {
        return status;
    }

    public long getNotification6Timestamp() {
        return notification6Timestamp;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * @return a software version of the current charger
     */
    @Override
    public String getSoftwareRevision() {
        return softwareRevision;
    }

    /**
     * Numeric major, minor and patch parts read from a dotted revision string; any part that
     * cannot be read stays 0.
     */
    public class SoftwareVersion {
        private int major;
        private int minor;
        private int patch;

        /**
         * Splits on a literal dot and assigns the parts in order, stopping at the first failure.
         * The regex escape matters, because a bare dot would match every character. For example,
         * "4.7" gives 4, 7, 0 because reading the third part throws, and "4.x.1" gives 4, 0, 0. A
         * null revision gives all zeros, and parts beyond the third are ignored.
         */
        public SoftwareVersion(String softwareRevision) {
            try {
                String[] split = softwareRevision.split("\\.");
                major = Integer.valueOf(split[0]);
                minor = Integer.valueOf(split[1]);
                patch = Integer.valueOf(split[2]);
            } catch (Exception ignored) {
            }
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getPatch() {
            return patch;
        }
    }
}

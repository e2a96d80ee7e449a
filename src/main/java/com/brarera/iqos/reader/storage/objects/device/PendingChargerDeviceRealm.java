/*
 * Copies a pending or a registered charger into a Realm record so it can be stored and queried.
 * Both public constructors chain to a private one. That constructor copies the shared DeviceInfo
 * values, converts the holder into its own Realm record and reduces the status to its name. Each
 * public constructor then copies the four notification settings itself. Setters exist only for the
 * name, the product and code identifiers, the asset key and the BLE flag; the other fields have
 * only getters.
 */
package com.brarera.iqos.reader.storage.objects.device;

import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm record for a charger that is paired but not yet fully stored, keyed by its serial number,
 * which every query on this table uses. The holder is stored as a linked HolderDeviceRealm record.
 */
public class PendingChargerDeviceRealm extends RealmObject {

    /**
     * Realm treats this key as unique, so two records with the same serial number cannot both be
     * stored.
     */
    @PrimaryKey
    private String deviceSerialNumber;

    private long deviceNumber;
    private String name;
    private String productId;
    private String codeIdentify;
    private String parentProductId;
    private String parentCodeIdentify;
    private boolean isBLE;
    private long registrationTime;
    private String address;
    private String assetKey;
    private String softwareRevision;
    private boolean isNotifyHolderCharged;
    private int holderChargedVibrationMills;
    private boolean isNotifyHolderNotCharging;
    /**
     * Linked Realm object rather than the HolderDevice itself, because a Realm field can only link
     * to another RealmObject. It stays null when the source had no holder.
     */
    private HolderDeviceRealm holderDevice;
    private long creationTimeStamp;
    /**
     * The status name of the source device's RegistrationStatus, not the status object.
     */
    private String status;
    private boolean isNotificationEnabled;
    private String registrationFailureReason;

    /**
     * Realm needs this no-argument constructor to create instances itself.
     */
    public PendingChargerDeviceRealm() {
    }

    public PendingChargerDeviceRealm(PendingChargerDevice device) {
        // Takes the BLE flag from the pending device. The private constructor does not copy the
        // notification settings, so they are set after the chained call.
        this(device, device.getHolderDevice(), device.isBle(), device.getParentProductId(), device.getParentCodeIdentify());
        this.isNotifyHolderCharged = device.isNotifyHolderCharged();
        this.holderChargedVibrationMills = device.getHolderChargedVibrationMills();
        this.isNotifyHolderNotCharging = device.isNotifyHolderNotCharging();
        this.isNotificationEnabled = device.isNotificationEnabled();
    }

    /**
     * A ChargerDevice is always one found over Bluetooth LE.
     */
    public PendingChargerDeviceRealm(ChargerDevice device) {
        // Same as the pending-device constructor except for the fixed BLE flag.
        this(device, device.getHolderDevice(), true, device.getParentProductId(), device.getParentCodeIdentify());
        this.isNotifyHolderCharged = device.isNotifyHolderCharged();
        this.holderChargedVibrationMills = device.getHolderChargedVibrationMills();
        this.isNotifyHolderNotCharging = device.isNotifyHolderNotCharging();
        this.isNotificationEnabled = device.isNotificationEnabled();
    }

    private PendingChargerDeviceRealm(DeviceInfo device, HolderDevice holder, boolean ble, String parentProductId,
            String parentCodeIdentify) {
        // This value becomes the primary key of the record.
        this.deviceSerialNumber = device.getSerialNumber();
        this.deviceNumber = device.getDeviceNumber();
        this.name = device.getName();
        this.productId = device.getProductId();
        this.codeIdentify = device.getCodeIdentify();
        this.parentProductId = parentProductId;
        this.parentCodeIdentify = parentCodeIdentify;
        this.isBLE = ble;
        this.registrationTime = device.getRegistrationTime();
        this.address = device.getAddress();
        this.assetKey = device.getAssetKey();
        this.softwareRevision = device.getSoftwareRevision();
        // The holder link stays null when there is no holder.
        if (holder != null) {
            // Builds a fresh HolderDeviceRealm from the holder on every conversion.
            this.holderDevice = new HolderDeviceRealm(holder);
        }
        this.creationTimeStamp = device.getCreationTimeStamp();
        // Only the name is kept, so reading the status back needs a lookup by name. A null status
        // is stored as null rather than dereferenced.
        this.status = device.getStatus() != null ? device.getStatus().getStatusName() : null;
        this.registrationFailureReason = device.getRegistrationFailureReason();
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public long getDeviceNumber() {
        return deviceNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCodeIdentify() {
        return codeIdentify;
    }

    public void setCodeIdentify(String codeIdentify) {
        this.codeIdentify = codeIdentify;
    }

    public String getParentProductId() {
        return parentProductId;
    }

    public void setParentProductId(String parentProductId) {
        this.parentProductId = parentProductId;
    }

    public String getParentCodeIdentify() {
        return parentCodeIdentify;
    }

    public void setParentCodeIdentify(String parentCodeIdentify) {
        this.parentCodeIdentify = parentCodeIdentify;
    }

    public boolean isBLE() {
        return isBLE;
    }

    public void setBLE(boolean BLE) {
        isBLE = BLE;
    }

    public long getRegistrationTime() {
        return registrationTime;
    }

    public String getAddress() {
        return address;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public void setAssetKey(String assetKey) {
        this.assetKey = assetKey;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public boolean isNotifyHolderCharged() {
        return isNotifyHolderCharged;
    }

    public int getHolderChargedVibrationMills() {
        return holderChargedVibrationMills;
    }

    public boolean isNotifyHolderNotCharging() {
        return isNotifyHolderNotCharging;
    }

    public HolderDeviceRealm getHolderDevice() {
        return holderDevice;
    }

    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    /**
     * Returns the stored status name, not a RegistrationStatus.
     */
    public String getStatus() {
        return status;
    }

    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    public String getRegistrationFailureReason() {
        return registrationFailureReason;
    }
}

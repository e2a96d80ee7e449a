/*
 * Declares realmGet$ and realmSet$ accessor pairs for a stored pending charger record. Most fields
 * repeat the holder device set. It adds an address, holder charge notification settings, a
 * creation time stamp and a reference to the imported HolderDeviceRealm type.
 */
package io.realm;

import com.brarera.iqos.reader.storage.objects.device.HolderDeviceRealm;

public interface com_brarera_iqos_reader_storage_objects_device_PendingChargerDeviceRealmRealmProxyInterface {

    public long realmGet$deviceNumber();

    public void realmSet$deviceNumber(long deviceNumber);

    public String realmGet$name();

    public void realmSet$name(String name);

    public String realmGet$productId();

    public void realmSet$productId(String productId);

    public String realmGet$codeIdentify();

    public void realmSet$codeIdentify(String codeIdentify);

    public String realmGet$parentProductId();

    public void realmSet$parentProductId(String parentProductId);

    public String realmGet$parentCodeIdentify();

    public void realmSet$parentCodeIdentify(String parentCodeIdentify);

    public boolean realmGet$isBLE();

    public void realmSet$isBLE(boolean isBLE);

    public long realmGet$registrationTime();

    public void realmSet$registrationTime(long registrationTime);

    public String realmGet$deviceSerialNumber();

    public void realmSet$deviceSerialNumber(String deviceSerialNumber);

    public String realmGet$address();

    public void realmSet$address(String address);

    public String realmGet$assetKey();

    public void realmSet$assetKey(String assetKey);

    public String realmGet$softwareRevision();

    public void realmSet$softwareRevision(String softwareRevision);

    /**
     * isNotifyHolderCharged, holderChargedVibrationMills and isNotifyHolderNotCharging together
     * form the holder charge notification settings; no unit is declared here for the int value.
     */
    public boolean realmGet$isNotifyHolderCharged();

    public void realmSet$isNotifyHolderCharged(boolean isNotifyHolderCharged);

    public int realmGet$holderChargedVibrationMills();

    public void realmSet$holderChargedVibrationMills(int holderChargedVibrationMills);

    public boolean realmGet$isNotifyHolderNotCharging();

    public void realmSet$isNotifyHolderNotCharging(boolean isNotifyHolderNotCharging);

    /**
     * This is the only accessor typed as another stored object rather than a plain value, and as a
     * reference it can be null.
     */
    public HolderDeviceRealm realmGet$holderDevice();

    public void realmSet$holderDevice(HolderDeviceRealm holderDevice);

    public long realmGet$creationTimeStamp();

    public void realmSet$creationTimeStamp(long creationTimeStamp);

    public String realmGet$status();

    public void realmSet$status(String status);

    /**
     * This is named isNotificationEnabled here but notificationEnabled on the holder interface, so
     * code that copies between the two records has to map the names by hand.
     */
    public boolean realmGet$isNotificationEnabled();

    public void realmSet$isNotificationEnabled(boolean isNotificationEnabled);

    public String realmGet$registrationFailureReason();

    public void realmSet$registrationFailureReason(String registrationFailureReason);
}

/*
 * Declares one realmGet$/realmSet$ pair for each persisted field of a model. Generated proxy code
 * can read and write those fields through these pairs without depending on the concrete class. The
 * value types are String, int, long, boolean, a boxed Long, and a reference to a HolderDeviceRealm
 * object. Each getter's return type matches the argument type of its setter, so every value read
 * through a getter can be passed back unchanged to its setter.
 */
package io.realm;

import com.brarera.iqos.reader.storage.objects.device.HolderDeviceRealm;

public interface com_brarera_iqos_reader_storage_objects_device_ChargerDeviceRealmRealmProxyInterface {
    /**
     * The String accessors can carry null as far as their types allow; the int, long and boolean
     * accessors cannot.
     */
    public String realmGet$registrationFailureReason();
    public void realmSet$registrationFailureReason(String value);
    public String realmGet$address();
    public void realmSet$address(String value);
    public String realmGet$assetKey();
    public void realmSet$assetKey(String value);
    public int realmGet$batteryLevel();
    public void realmSet$batteryLevel(int value);
    public long realmGet$creationTimeStamp();
    public void realmSet$creationTimeStamp(long value);
    public long realmGet$deviceNumber();
    public void realmSet$deviceNumber(long value);
    /**
     * epoch uses the boxed Long, unlike the other numeric fields here, so it can be null where the
     * primitive long and int accessors cannot.
     */
    public Long realmGet$epoch();
    public void realmSet$epoch(Long value);
    public int realmGet$holderChargedVibrationMills();
    public void realmSet$holderChargedVibrationMills(int value);
    public String realmGet$consumerId();
    public void realmSet$consumerId(String value);
    public String realmGet$parentCodeIdentify();
    public void realmSet$parentCodeIdentify(String value);
    public boolean realmGet$shouldNotification6BeReminded();
    public void realmSet$shouldNotification6BeReminded(boolean value);
    public long realmGet$notification6Timestamp();
    public void realmSet$notification6Timestamp(long value);
    public String realmGet$deviceSerialNumber();
    public void realmSet$deviceSerialNumber(String value);
    public String realmGet$productId();
    public void realmSet$productId(String value);
    public String realmGet$codeIdentify();
    public void realmSet$codeIdentify(String value);
    public boolean realmGet$isNotificationEnabled();
    public void realmSet$isNotificationEnabled(boolean value);
    public boolean realmGet$isNotifyHolderCharged();
    public void realmSet$isNotifyHolderCharged(boolean value);
    public boolean realmGet$isNotifyHolderNotCharging();
    public void realmSet$isNotifyHolderNotCharging(boolean value);
    public String realmGet$parentProductId();
    public void realmSet$parentProductId(String value);
    public String realmGet$softwareRevision();
    public void realmSet$softwareRevision(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public boolean realmGet$isPairing();
    public void realmSet$isPairing(boolean value);
    public long realmGet$registrationTime();
    public void realmSet$registrationTime(long value);
    /**
     * The only accessor pair that takes another model object instead of a scalar, so it links this
     * model to a HolderDeviceRealm object.
     */
    public HolderDeviceRealm realmGet$holderDevice();
    public void realmSet$holderDevice(HolderDeviceRealm value);
}

/*
 * Declares the accessor pairs for a stored holder device record, with one realmGet$ getter and one
 * realmSet$ setter of matching type for each field. The fields cover its identifiers, parent
 * product and code links, connection and pairing flags, times, serial number, status and
 * registration failure reason.
 */
package io.realm;

public interface com_brarera_iqos_reader_storage_objects_device_HolderDeviceRealmRealmProxyInterface {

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

    /**
     * isBLE, wasPaired and notificationEnabled are primitive booleans, so they can never be null.
     */
    public boolean realmGet$isBLE();

    public void realmSet$isBLE(boolean isBLE);

    public long realmGet$registrationTime();

    public void realmSet$registrationTime(long registrationTime);

    public String realmGet$deviceSerialNumber();

    public void realmSet$deviceSerialNumber(String deviceSerialNumber);

    public String realmGet$assetKey();

    public void realmSet$assetKey(String assetKey);

    public boolean realmGet$wasPaired();

    public void realmSet$wasPaired(boolean wasPaired);

    /**
     * Only isHaptic uses a boxed Boolean, so unlike the other flags it may be null as well as true
     * or false, and callers that unbox it must check for null first.
     */
    public Boolean realmGet$isHaptic();

    public void realmSet$isHaptic(Boolean isHaptic);

    public String realmGet$softwareRevision();

    public void realmSet$softwareRevision(String softwareRevision);

    public String realmGet$consumerId();

    public void realmSet$consumerId(String consumerId);

    public long realmGet$epoch();

    public void realmSet$epoch(long epoch);

    public String realmGet$status();

    public void realmSet$status(String status);

    public boolean realmGet$notificationEnabled();

    public void realmSet$notificationEnabled(boolean notificationEnabled);

    public String realmGet$registrationFailureReason();

    public void realmSet$registrationFailureReason(String registrationFailureReason);
}

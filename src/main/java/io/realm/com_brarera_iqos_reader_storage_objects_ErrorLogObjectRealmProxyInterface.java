/*
 * Defines the Realm accessor pairs for a stored error-log record that mixes a numeric device
 * number, string keys and codes, and boolean status flags. Realm's proxy implements each pair so
 * that get and set reach the stored row. The record has no object links, so it is self-contained.
 */
package io.realm;

public interface com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface {

    public int realmGet$id();
    public void realmSet$id(int value);
    public long realmGet$holderDeviceNumber();
    public void realmSet$holderDeviceNumber(long value);
    public String realmGet$chargerSerialNumber();
    public void realmSet$chargerSerialNumber(String value);
    public String realmGet$softwareRevision();
    public void realmSet$softwareRevision(String value);
    public long realmGet$creationTimeStamp();
    public void realmSet$creationTimeStamp(long value);
    /**
     * The error group, key, description key and reaction type are stored as strings, not numbers,
     * so any lookup by them compares text.
     */
    public String realmGet$errorGroupCode();
    public void realmSet$errorGroupCode(String value);
    public String realmGet$errorKey();
    public void realmSet$errorKey(String value);
    public String realmGet$errorDescriptionKey();
    public void realmSet$errorDescriptionKey(String value);
    public String realmGet$reactionType();
    public void realmSet$reactionType(String value);
    public boolean realmGet$isHolderError();
    public void realmSet$isHolderError(boolean value);
    public String realmGet$qureDr();
    public void realmSet$qureDr(String value);
    /**
     * The three status flags are primitives and stay false until they are set.
     */
    public boolean realmGet$isDismissed();
    public void realmSet$isDismissed(boolean value);
    public boolean realmGet$isViewed();
    public void realmSet$isViewed(boolean value);
    public boolean realmGet$isCritical();
    public void realmSet$isCritical(boolean value);
}

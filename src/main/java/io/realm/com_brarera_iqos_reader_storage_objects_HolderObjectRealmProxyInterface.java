/*
 * Declares getter and setter pairs for three fields of one stored holder record: a long device
 * number, a string holder serial number and a long creation timestamp.
 */
package io.realm;

/**
 * Accessors for one HolderObject record, keyed by deviceNumber.
 */
public interface com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxyInterface {
    public long realmGet$deviceNumber();
    public void realmSet$deviceNumber(long deviceNumber);
    public String realmGet$holderSerialNumber();
    public void realmSet$holderSerialNumber(String holderSerialNumber);
    public long realmGet$creationTimeStamp();
    public void realmSet$creationTimeStamp(long creationTimeStamp);
}

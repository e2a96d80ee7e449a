/*
 * Declares the accessor contract Realm uses for a stored error-log entry. Each field has a
 * realmGet$/realmSet$ pair, and Realm's proxy class implements the pairs so reads and writes reach
 * the stored row instead of a Java field. Values are plain primitives and strings with no links to
 * other objects, so one entry stands alone in storage. Charger fields and holder fields sit
 * together in the same record.
 */
package io.realm;

/**
 * Each getter's return type must match its setter's parameter type, because Realm pairs them per
 * field; changing only one side breaks the pairing.
 */
public interface com_brarera_iqos_reader_storage_objects_ErrorLogItemObjectRealmProxyInterface {

    public int realmGet$id();
    public void realmSet$id(int value);
    public long realmGet$creationTs();
    public void realmSet$creationTs(long value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public int realmGet$dumpLevel();
    public void realmSet$dumpLevel(int value);
    public int realmGet$dumpRecordIndex();
    public void realmSet$dumpRecordIndex(int value);
    public int realmGet$error();
    public void realmSet$error(int value);
    public int realmGet$data1();
    public void realmSet$data1(int value);
    public long realmGet$data2();
    public void realmSet$data2(long value);
    /**
     * The booleans and numeric fields are primitives, so they read as false or zero when unset
     * rather than null.
     */
    public boolean realmGet$notSupported();
    public void realmSet$notSupported(boolean value);
    public String realmGet$chargerSoftwareRevision();
    public void realmSet$chargerSoftwareRevision(String value);
    public long realmGet$chargerInitialTime();
    public void realmSet$chargerInitialTime(long value);
    public long realmGet$chargerEpochTime();
    public void realmSet$chargerEpochTime(long value);
    public String realmGet$chargerSerialNumber();
    public void realmSet$chargerSerialNumber(String value);
    /**
     * This flag and the holder fields below are kept alongside the charger fields, so one entry
     * type holds both sets.
     */
    public boolean realmGet$isHolderLogItem();
    public void realmSet$isHolderLogItem(boolean value);
    public boolean realmGet$isSynchronized();
    public void realmSet$isSynchronized(boolean value);
    public long realmGet$holderInitialTime();
    public void realmSet$holderInitialTime(long value);
    public long realmGet$holderEpochTime();
    public void realmSet$holderEpochTime(long value);
    public String realmGet$holderSerialNumber();
    public void realmSet$holderSerialNumber(String value);
    public String realmGet$holderSoftwareRevision();
    public void realmSet$holderSoftwareRevision(String value);
}

/*
 * Holds the Realm accessor pairs for a stored record of which experience indexes remain to be
 * read. It tracks capacity, the oldest and last index, a checked count, a time correction, and
 * flags for completion and circular memory.
 */
package io.realm;

public interface com_brarera_iqos_reader_storage_objects_ExperienceIndexRangeToReadObjectRealmProxyInterface {

    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$maxRecordsCapacity();
    public void realmSet$maxRecordsCapacity(int value);
    /**
     * The index fields are plain ints, and no range is kept here; any limit against
     * maxRecordsCapacity is left to callers.
     */
    public int realmGet$oldestRecordIndex();
    public void realmSet$oldestRecordIndex(int value);
    public int realmGet$lastRecordIndex();
    public void realmSet$lastRecordIndex(int value);
    public int realmGet$checkedExperiencesCount();
    public void realmSet$checkedExperiencesCount(int value);
    public long realmGet$timeCorrection();
    public void realmSet$timeCorrection(long value);
    public boolean realmGet$isCompleted();
    public void realmSet$isCompleted(boolean value);
    public String realmGet$chargerSerialNumber();
    public void realmSet$chargerSerialNumber(String value);
    public boolean realmGet$isCircularMemory();
    public void realmSet$isCircularMemory(boolean value);
}

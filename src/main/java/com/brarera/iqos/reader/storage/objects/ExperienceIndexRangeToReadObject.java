/*
 * Keeps, for one charger serial number, the state of a record index range as a Realm row: oldest
 * and last record index, maximum capacity, a circular-memory flag, a count of checked experiences,
 * a completion flag and a time correction. The public getters and setters only delegate to the
 * realmGet$/realmSet$ accessors, so a managed Realm proxy that overrides them can read and write
 * the database. The string constants give the field names for Realm queries, with serial number
 * and completion indexed for such lookups.
 */
package com.brarera.iqos.reader.storage.objects;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.com_brarera_iqos_reader_storage_objects_ExperienceIndexRangeToReadObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ExperienceIndexRangeToReadObject extends RealmObject
        implements com_brarera_iqos_reader_storage_objects_ExperienceIndexRangeToReadObjectRealmProxyInterface {
    /**
     * Each constant must equal its field name exactly, because Realm resolves query field names by
     * string at runtime; renaming a field without updating its constant makes queries on it fail.
     */
    public static final String IS_COMPLETED = "isCompleted";
    public static final String CHARGER_SERIAL_NUMBER = "chargerSerialNumber";
    public static final String IS_CIRCULAR_MEMORY = "isCircularMemory";
    public static final String OLDEST_RECORD_INDEX = "oldestRecordIndex";
    public static final String LAST_RECORD_INDEX = "lastRecordIndex";
    public static final String MAX_RECORDS_CAPACITY = "maxRecordsCapacity";
    public static final String CHECKED_EXPERIENCES_COUNT = "checkedExperiencesCount";
    public static final String TIME_CORRECTION = "timeCorrection";
    public static final String ID = "id";

    /**
     * Realm enforces uniqueness on this key, so every stored row needs its own id set through
     * setId before it is saved.
     */
    @PrimaryKey
    private int id;

    /**
     * Indexed so that equality queries on the serial number, the usual way to find a charger's
     * row, avoid a full table scan.
     */
    @Index
    private String chargerSerialNumber;

    /**
     * Indexed so queries can quickly separate completed rows from those still pending.
     */
    @Index
    private boolean isCompleted;

    /**
     * Stored as given by the caller; this class does not use it to compute indexes or wrap
     * anything.
     */
    private boolean isCircularMemory;

    private int oldestRecordIndex;

    private int lastRecordIndex;

    /**
     * Nothing here checks that oldestRecordIndex and lastRecordIndex stay below this capacity;
     * callers must keep them in range.
     */
    private int maxRecordsCapacity;

    private int checkedExperiencesCount;

    /**
     * Kept as a long, like the timestamps it is meant to adjust.
     */
    private long timeCorrection;

    /**
     * For a managed proxy, the Realm object context must be injected before the realmSet$ call
     * below, since that call goes through the proxy.
     */
    public ExperienceIndexRangeToReadObject() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A new object starts with id -1 instead of the int default 0, so any row still holding -1
        // has not had setId called.
        realmSet$id(-1);
    }

    public String getChargerSerialNumber() {
        return realmGet$chargerSerialNumber();
    }

    public void setChargerSerialNumber(String chargerSerialNumber) {
        realmSet$chargerSerialNumber(chargerSerialNumber);
    }

    public int getLastRecordIndex() {
        return realmGet$lastRecordIndex();
    }

    public void setLastRecordIndex(int lastRecordIndex) {
        realmSet$lastRecordIndex(lastRecordIndex);
    }

    public boolean isCircularMemory() {
        return realmGet$isCircularMemory();
    }

    public void setCircularMemory(boolean circularMemory) {
        realmSet$isCircularMemory(circularMemory);
    }

    public boolean isCompleted() {
        return realmGet$isCompleted();
    }

    public void setCompleted(boolean completed) {
        realmSet$isCompleted(completed);
    }

    public int getCheckedExperiencesCount() {
        return realmGet$checkedExperiencesCount();
    }

    public void setCheckedExperiencesCount(int checkedExperiencesCount) {
        realmSet$checkedExperiencesCount(checkedExperiencesCount);
    }

    public int getMaxRecordsCapacity() {
        return realmGet$maxRecordsCapacity();
    }

    public void setMaxRecordsCapacity(int maxRecordsCapacity) {
        realmSet$maxRecordsCapacity(maxRecordsCapacity);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getOldestRecordIndex() {
        return realmGet$oldestRecordIndex();
    }

    public long getTimeCorrection() {
        return realmGet$timeCorrection();
    }

    public void setTimeCorrection(long timeCorrection) {
        realmSet$timeCorrection(timeCorrection);
    }

    public void setOldestRecordIndex(int oldestRecordIndex) {
        realmSet$oldestRecordIndex(oldestRecordIndex);
    }

    /**
     * These accessors read and write the plain fields on an unmanaged object; a managed proxy
     * overrides them, and its setters then need an open Realm write transaction.
     */
    @Override
    public String realmGet$chargerSerialNumber() {
        return chargerSerialNumber;
    }

    @Override
    public void realmSet$chargerSerialNumber(String chargerSerialNumber) {
        this.chargerSerialNumber = chargerSerialNumber;
    }

    @Override
    public int realmGet$checkedExperiencesCount() {
        return checkedExperiencesCount;
    }

    @Override
    public void realmSet$checkedExperiencesCount(int checkedExperiencesCount) {
        this.checkedExperiencesCount = checkedExperiencesCount;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public boolean realmGet$isCircularMemory() {
        return isCircularMemory;
    }

    @Override
    public void realmSet$isCircularMemory(boolean circularMemory) {
        isCircularMemory = circularMemory;
    }

    @Override
    public boolean realmGet$isCompleted() {
        return isCompleted;
    }

    @Override
    public void realmSet$isCompleted(boolean completed) {
        isCompleted = completed;
    }

    @Override
    public int realmGet$lastRecordIndex() {
        return lastRecordIndex;
    }

    @Override
    public void realmSet$lastRecordIndex(int lastRecordIndex) {
        this.lastRecordIndex = lastRecordIndex;
    }

    @Override
    public int realmGet$maxRecordsCapacity() {
        return maxRecordsCapacity;
    }

    @Override
    public void realmSet$maxRecordsCapacity(int maxRecordsCapacity) {
        this.maxRecordsCapacity = maxRecordsCapacity;
    }

    @Override
    public int realmGet$oldestRecordIndex() {
        return oldestRecordIndex;
    }

    @Override
    public void realmSet$oldestRecordIndex(int oldestRecordIndex) {
        this.oldestRecordIndex = oldestRecordIndex;
    }

    @Override
    public long realmGet$timeCorrection() {
        return timeCorrection;
    }

    @Override
    public void realmSet$timeCorrection(long timeCorrection) {
        this.timeCorrection = timeCorrection;
    }
}

/*
 * Defines the Realm accessor pairs for a stored summary of a holder's life counters. It links to
 * one HolderObject and carries experience and cleaning counts, energy totals, revision strings, a
 * creation timestamp and a sync flag.
 */
package io.realm;

import com.brarera.iqos.reader.storage.objects.HolderObject;

public interface com_brarera_iqos_reader_storage_objects_HolderLifeDataObjectRealmProxyInterface {

    public int realmGet$id();
    public void realmSet$id(int value);
    public HolderObject realmGet$holderObject();
    public void realmSet$holderObject(HolderObject value);
    /**
     * The counts are int while the energy totals are long, so the totals have the wider range.
     */
    public int realmGet$numberOfExperiences();
    public void realmSet$numberOfExperiences(int value);
    public int realmGet$numberOfCleaning();
    public void realmSet$numberOfCleaning(int value);
    public long realmGet$totalEnergyExperience();
    public void realmSet$totalEnergyExperience(long value);
    public long realmGet$totalEnergyCleaning();
    public void realmSet$totalEnergyCleaning(long value);
    public String realmGet$softwareRevision();
    public void realmSet$softwareRevision(String value);
    public String realmGet$holderSoftwareRevision();
    public void realmSet$holderSoftwareRevision(String value);
    public long realmGet$creationTimeStamp();
    public void realmSet$creationTimeStamp(long value);
    /**
     * As in the other records here, the sync flag is a primitive boolean and stays false until
     * set.
     */
    public boolean realmGet$isSynchronized();
    public void realmSet$isSynchronized(boolean value);
}

/*
 * Lists the Realm accessor pairs for a stored experience record. The record links to its charger
 * and holder and carries revision strings, an index and duration, several time values, a heating
 * end reason, energy, a puff count, a list of puff timestamps and a sync flag. Realm's proxy
 * implements each pair against the stored row. Both an initial start-heating value and a
 * start-heating value are stored, with a flag telling whether the start time was recalculated.
 */
package io.realm;

import com.brarera.iqos.reader.storage.objects.ChargerObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;
import com.brarera.iqos.reader.storage.objects.PuffTimeStampObject;

public interface com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface {

    public int realmGet$id();
    public void realmSet$id(int value);
    public ChargerObject realmGet$chargerObject();
    public void realmSet$chargerObject(ChargerObject value);
    public HolderObject realmGet$holderObject();
    public void realmSet$holderObject(HolderObject value);
    public String realmGet$softwareRevision();
    public void realmSet$softwareRevision(String value);
    public String realmGet$holderSoftwareRevision();
    public void realmSet$holderSoftwareRevision(String value);
    public int realmGet$experienceIndex();
    public void realmSet$experienceIndex(int value);
    public int realmGet$experienceDuration();
    public void realmSet$experienceDuration(int value);
    public long realmGet$creationTimeStamp();
    public void realmSet$creationTimeStamp(long value);
    public long realmGet$chargerInitialTime();
    public void realmSet$chargerInitialTime(long value);
    /**
     * initialStartHeating and startHeating are separate longs, so a changed start time can be
     * stored without overwriting the first value.
     */
    public long realmGet$initialStartHeating();
    public void realmSet$initialStartHeating(long value);
    public boolean realmGet$isStartTimeRecalculated();
    public void realmSet$isStartTimeRecalculated(boolean value);
    public long realmGet$chargerEpochTime();
    public void realmSet$chargerEpochTime(long value);
    public long realmGet$startHeating();
    public void realmSet$startHeating(long value);
    public int realmGet$endOfHeatingReason();
    public void realmSet$endOfHeatingReason(int value);
    public int realmGet$energyConsumed();
    public void realmSet$energyConsumed(int value);
    public int realmGet$puffCount();
    public void realmSet$puffCount(int value);
    /**
     * This is a RealmList of linked PuffTimeStampObject entries; puffCount is a separate int, so
     * nothing in this contract keeps the two in step.
     */
    public RealmList<PuffTimeStampObject> realmGet$puffTimeStamps();
    public void realmSet$puffTimeStamps(RealmList<PuffTimeStampObject> value);
    public boolean realmGet$isSynchronized();
    public void realmSet$isSynchronized(boolean value);
}

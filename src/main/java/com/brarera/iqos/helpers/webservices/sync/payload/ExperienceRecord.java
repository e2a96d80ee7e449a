/*
 * Copies one ExperienceObject into a record that Gson can serialize, keyed by @SerializedName. It
 * covers heating times, duration, energy, puff count and per-puff timestamps. The constructor
 * first copies the id and experience index. It then resolves the charger serial number, holder
 * serial number and consumer id, either through DeviceManager or from the raw values. Finally it
 * copies the measurements and rebuilds the puffs as a list of PuffTimestampEntry objects. Metadata
 * stays null until setMetadata is called, and three getters expose the holder serial number, start
 * heating time and puff count after construction.
 */
package com.brarera.iqos.helpers.webservices.sync.payload;

import com.google.gson.annotations.SerializedName;
import com.brarera.iqos.reader.storage.objects.ExperienceObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;
import com.brarera.iqos.reader.storage.objects.PuffTimeStampObject;
import com.brarera.iqos.reader.utils.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializable form of an experience record, optionally anonymized.
 */
public class ExperienceRecord implements Identifiable {

    ExperienceRecord() {
    }

    /**
     *
     * @param experienceObject
     * @param consumerId
     * @param applyAnonymization -> replace the serial numbers (and, for "MYIQOS", the consumer id)
     *                           with anonymous ids
     */
    public ExperienceRecord(ExperienceObject experienceObject, String consumerId, boolean applyAnonymization, String applicationCode) {
        id = experienceObject.getId();

        // An index of -1 is skipped, so ExperienceIndex is then serialized as the int default 0;
        // any other value, including 0, is copied.
        if(experienceObject.getExperienceIndex()!=-1){
            experienceIndex = experienceObject.getExperienceIndex();
        }

        if(applyAnonymization){
            chargerSerialNumber = DeviceManager.getInstance().getOrCreateChargerUuid(experienceObject.getChargerObject().getSerialNumber());
            // The holder object is dereferenced here without a null check, so the source must have
            // one. In ChargerErrorRecord, by contrast, a missing holder just leaves the serial
            // number null.
            HolderObject holderObject = experienceObject.getHolderObject();
            // fall back to the device number when no holder serial number is known
            holderSerialNumber =  (holderObject.getHolderSerialNumber()==null)?DeviceManager.getInstance().getOrCreateHolderUuid(holderObject.getDeviceNumberString()): DeviceManager.getInstance().getOrCreateHolderUuid(holderObject.getHolderSerialNumber());
            this.consumerId = (applicationCode==null||!applicationCode.equalsIgnoreCase("MYIQOS"))?consumerId:DeviceManager.getInstance().getOrCreateConsumerUuid(consumerId);
            anonymizedData = true;

        } else {
            chargerSerialNumber = experienceObject.getChargerObject().getSerialNumber();
            HolderObject holderObject = experienceObject.getHolderObject();
            // The raw holder serial number falls back to the device number string when the holder
            // has no serial number.
            this.holderSerialNumber = holderObject.getHolderSerialNumber() == null?holderObject.getDeviceNumberString():holderObject.getHolderSerialNumber();
            this.consumerId =  consumerId;
            // Example: a null applicationCode gives true, and MYIQOS in any case gives false.
            anonymizedData = (applicationCode==null||!applicationCode.equalsIgnoreCase("MYIQOS"))?true:false;
        }

        startHeatingTime = experienceObject.getStartHeating();
        rawStartHeatingTime = experienceObject.getInitialStartHeating();
        experienceDuration = experienceObject.getExperienceDuration();
        energyConsumed = experienceObject.getEnergyConsumed();
        puffCount = experienceObject.getPuffCount();

        // Builds a new list with one PuffTimestampEntry per source timestamp, in iteration order.
        // A source with no puffs yields an empty list rather than null, and a null collection from
        // getPuffTimeStamps would throw NullPointerException in the loop.
        List<PuffTimestampEntry> puffTimestampEntries = new ArrayList<>();
        for(PuffTimeStampObject puffTimeStampObject : experienceObject.getPuffTimeStamps()){
            puffTimestampEntries.add(new PuffTimestampEntry(puffTimeStampObject.getPuffTimeStamp()));
        }
        puffTimestamps = puffTimestampEntries;
        endOfHeatingReason = experienceObject.getEndOfHeatingReason();
        creationTs = experienceObject.getCreationTimeStamp();
    }

    @Override
    public int getId() {
        return id;
    }

    public void setMetadata(ClientMetadata metadata) {
        this.metadata = metadata;
    }

    @SerializedName("Metadata")
    private ClientMetadata metadata;

    @SerializedName("Id")
    private int id;

    @SerializedName("ExperienceIndex")
    private int experienceIndex;

    @SerializedName("ChargerSerialNumber")
    private String chargerSerialNumber;

    @SerializedName("HolderSerialNumber")
    private String holderSerialNumber;

    @SerializedName("ConsumerId")
    private String consumerId;

    @SerializedName("IsAnonymizedData")
    private boolean anonymizedData;

    @SerializedName("StartHeatingTime")
    private long startHeatingTime;

    @SerializedName("RawStartHeatingTime")
    private long rawStartHeatingTime;

    @SerializedName("ExperienceDuration")
    private int experienceDuration;

    @SerializedName("EnergyConsumed")
    private int energyConsumed;

    @SerializedName("PuffCount")
    private int puffCount;

    @SerializedName("PuffTimestamps")
    private List<PuffTimestampEntry> puffTimestamps;

    /**
     * Wraps a single int so each puff is serialized as an object with a PuffTimestamp key rather
     * than as a bare number.
     */
    public static class PuffTimestampEntry {
        public PuffTimestampEntry(int puffTimestamp){
            this.puffTimestamp = puffTimestamp;
        }
        @SerializedName("PuffTimestamp")
        int puffTimestamp;
    }

    @SerializedName("EndOfHeatingReason")
    private int endOfHeatingReason;

    @SerializedName("CreationTs")
    private long creationTs;

    /**
     * Returns the value chosen by the constructor, so this is the DeviceManager value when
     * applyAnonymization was true.
     */
    public String getHolderSerialNumber() { return holderSerialNumber; }

    public long getStartHeatingTime() {
        return startHeatingTime;
    }

    public int getPuffCount() {
        return puffCount;
    }
}

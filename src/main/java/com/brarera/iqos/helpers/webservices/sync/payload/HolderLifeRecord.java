/*
 * Copies one HolderLifeDataObject into a record that Gson can serialize, keyed by @SerializedName.
 * The constructor resolves the holder serial number, falling back to the device number string when
 * the holder has no serial number. It also resolves the consumer id, either through DeviceManager
 * or as raw values. It then copies the experience and cleaning energy totals, their counts, and
 * the creation time. Metadata stays null until setMetadata is called.
 */
package com.brarera.iqos.helpers.webservices.sync.payload;

import com.google.gson.annotations.SerializedName;
import com.brarera.iqos.reader.storage.objects.HolderLifeDataObject;
import com.brarera.iqos.reader.utils.DeviceManager;

/**
 * Serializable form of a holder life data record, optionally anonymized.
 */
public class HolderLifeRecord implements Identifiable
{
    HolderLifeRecord(){};
    public HolderLifeRecord(HolderLifeDataObject holderLifeDataObject, String consumerId, boolean applyAnonymization, String applicationCode)
    {
        id = holderLifeDataObject.getId();

        // getHolderObject is called several times here with no null check, so the source must have
        // a holder object.
        if(applyAnonymization) {
            // fall back to the device number when no holder serial number is known
            holderSerialNumber = (holderLifeDataObject.getHolderObject().getHolderSerialNumber() == null)?DeviceManager.getInstance().getOrCreateHolderUuid(holderLifeDataObject.getHolderObject().getDeviceNumberString()):DeviceManager.getInstance().getOrCreateHolderUuid(holderLifeDataObject.getHolderObject().getHolderSerialNumber());
            // applicationCode must be non-null because equalsIgnoreCase is called on it directly.
            // Only a case-insensitive MYIQOS match replaces the consumer id.
            this.consumerId = applicationCode.equalsIgnoreCase("MYIQOS") ?DeviceManager.getInstance().getOrCreateConsumerUuid(consumerId):consumerId;
            anonymizedData = true;
        } else {
            holderSerialNumber = (holderLifeDataObject.getHolderObject().getHolderSerialNumber() == null)?holderLifeDataObject.getHolderObject().getDeviceNumberString():holderLifeDataObject.getHolderObject().getHolderSerialNumber();
            this.consumerId = consumerId;
            // Example: myiqos gives false, and any other non-null code gives true.
            this.anonymizedData = !applicationCode.equalsIgnoreCase("MYIQOS");

        }
        totalEnergyExperience = holderLifeDataObject.getTotalEnergyExperience();
        totalEnergyCleaning = holderLifeDataObject.getTotalEnergyCleaning();
        numberOfExperiences = holderLifeDataObject.getNumberOfExperiences();
        numberOfCleanings = holderLifeDataObject.getNumberOfCleaning();
        creationTs = holderLifeDataObject.getCreationTimeStamp();

    }
    @Override
    public int getId() {
        return id;
    }

    public void setMetadata(ClientMetadata metadata) {
        this.metadata = metadata;
    }

    @SerializedName("ChargerSerialNumber")
    private String chargerSerialNumber;

    @SerializedName("Metadata")
    private ClientMetadata metadata;

    @SerializedName("Id")
    private int id;

    @SerializedName("HolderSerialNumber")
    private String holderSerialNumber;

    @SerializedName("ConsumerId")
    private String consumerId;

    @SerializedName("IsAnonymizedData")
    private boolean anonymizedData;

    @SerializedName("TotalEnergyExperience")
    private long totalEnergyExperience;

    @SerializedName("TotalEnergyCleaning")
    private long totalEnergyCleaning;

    @SerializedName("NumberOfExperience")
    private int numberOfExperiences;

    @SerializedName("NumberOfCleaning")
    private int numberOfCleanings;

    @SerializedName("CreationTs")
    private long creationTs;

}

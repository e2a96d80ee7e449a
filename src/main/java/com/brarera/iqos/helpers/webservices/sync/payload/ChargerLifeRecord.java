/*
 * Copies one ChargerLifeDataObject into a record that Gson can serialize, with each field keyed by
 * @SerializedName. The constructor picks the charger serial number and the consumer id, either
 * through DeviceManager or from the raw input, depending on applyAnonymization. It then copies the
 * energy total, the recharge and clean counts, and the creation time. Metadata stays null until
 * setMetadata is called.
 */
package com.brarera.iqos.helpers.webservices.sync.payload;

import com.google.gson.annotations.SerializedName;
import com.brarera.iqos.reader.storage.objects.ChargerLifeDataObject;
import com.brarera.iqos.reader.utils.DeviceManager;

/**
 * Serializable form of a charger life data record, optionally anonymized.
 */
public class ChargerLifeRecord implements Identifiable
{
    ChargerLifeRecord(){};

    public ChargerLifeRecord(ChargerLifeDataObject chargerLifeDataObject, String consumerId, boolean applyAnonymization, String applicationCode)
    {
        id=chargerLifeDataObject.getId();
        if (applyAnonymization){
            chargerSerialNumber = DeviceManager.getInstance().getOrCreateChargerUuid(chargerLifeDataObject.getChargerObject().getSerialNumber());
            // applicationCode is dereferenced directly in both branches, so a null code throws
            // NullPointerException. Only a case-insensitive MYIQOS match replaces the consumer id.
            this.consumerId = applicationCode.equalsIgnoreCase("MYIQOS")?DeviceManager.getInstance().getOrCreateConsumerUuid(consumerId):consumerId;
            anonymizedData = true;
        } else {
            chargerSerialNumber = chargerLifeDataObject.getChargerObject().getSerialNumber();
            this.consumerId = consumerId;
            // Example: MYIQOS in any case gives false, and any other non-null code gives true.
            this.anonymizedData = !applicationCode.equalsIgnoreCase("MYIQOS");
        }
        totalEnergy = chargerLifeDataObject.getTotalEnergy();
        totalNumberOfRecharging = chargerLifeDataObject.getTotalNumberOfRecharging();
        totalNumberOfCleans = chargerLifeDataObject.getTotalNumberOfCleans();
        creationTs = chargerLifeDataObject.getCreationTimeStamp();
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

    @SerializedName("ChargerSerialNumber")
    private String chargerSerialNumber;

    @SerializedName("ConsumerId")
    private String consumerId;

    @SerializedName("IsAnonymizedData")
    private boolean anonymizedData;

    @SerializedName("TotalEnergy")
    private long totalEnergy;

    @SerializedName("TotalNumberOfRecharging")
    private int totalNumberOfRecharging;

    @SerializedName("TotalNumberOfCleans")
    private int totalNumberOfCleans;

    @SerializedName("CreationTs")
    private long creationTs;
}

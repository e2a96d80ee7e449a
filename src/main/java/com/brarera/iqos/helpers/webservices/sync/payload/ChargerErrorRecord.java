/*
 * Copies one ErrorObject into a record that Gson can serialize, with each field written under the
 * JSON key given by @SerializedName. The public constructor reads the charger and the optional
 * holder from the source. It then either replaces their serial numbers with values from
 * DeviceManager or keeps them raw, and sets IsAnonymizedData from that branch and the application
 * code. The error values and creation time are copied unchanged in both branches. Metadata is not
 * set by the constructor and stays null until setMetadata is called.
 */
package com.brarera.iqos.helpers.webservices.sync.payload;

import com.google.gson.annotations.SerializedName;
import com.brarera.iqos.reader.storage.objects.ErrorObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;
import com.brarera.iqos.reader.utils.DeviceManager;

/**
 * Serializable form of a charger / holder error record, optionally anonymized.
 */
public class ChargerErrorRecord implements Identifiable {

    /**
     * Empty constructor that Gson can use to create an instance from JSON; every field keeps its
     * Java default.
     */
    ChargerErrorRecord() {
    }

    public ChargerErrorRecord( ErrorObject errorObject, String consumerId, boolean applyAnonymization, String applicationCode) {

        id = errorObject.getId();

        if(applyAnonymization){
            chargerSerialNumber = DeviceManager.getInstance().getOrCreateChargerUuid(errorObject.getChargerObject().getSerialNumber());
            HolderObject holderObject = errorObject.getHolderObject();
            // With no holder object, the holder serial number stays null in both branches.
            if(holderObject!=null){
                // fall back to the device number when no holder serial number is known
                this.holderSerialNumber = (holderObject.getHolderSerialNumber()==null)?DeviceManager.getInstance().getOrCreateHolderUuid(holderObject.getDeviceNumberString()): DeviceManager.getInstance().getOrCreateHolderUuid(holderObject.getHolderSerialNumber());
            }
            // The consumer id is replaced only when applicationCode equals MYIQOS, ignoring case;
            // for null or any other code the id passes through unchanged.
            this.consumerId = (applicationCode==null||!applicationCode.equalsIgnoreCase("MYIQOS"))?consumerId:DeviceManager.getInstance().getOrCreateConsumerUuid(consumerId);
            anonymizedData = true;

        } else {
            chargerSerialNumber = errorObject.getChargerObject().getSerialNumber();
            HolderObject holderObject = errorObject.getHolderObject();
            if(holderObject!=null){
                this.holderSerialNumber = holderObject.getHolderSerialNumber() == null?holderObject.getDeviceNumberString():holderObject.getHolderSerialNumber();
            }
            this.consumerId =  consumerId;
            // Without anonymization the flag follows the application code. For example, null or
            // OTHER gives true, while myiqos or MYIQOS gives false.
            anonymizedData = (applicationCode==null||!applicationCode.equalsIgnoreCase("MYIQOS"))?true:false;
        }

        // These values are copied the same way whichever branch ran above.
        chargerError = errorObject.getChargerError();
        holderError = errorObject.getHolderOneError();
        holderWarning = errorObject.getHolderOneWarning();
        holderSystemError = errorObject.getHolderOneSystemError();

        creationTs = errorObject.getCreationTimeStamp();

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

    @SerializedName("HolderSerialNumber")
    private String holderSerialNumber;

    @SerializedName("ConsumerId")
    private String consumerId;

    @SerializedName("IsAnonymizedData")
    private boolean anonymizedData;

    @SerializedName("ChargerError")
    private long chargerError;

    @SerializedName("HolderError")
    private int holderError;

    @SerializedName("holderWarning")
    private int holderWarning;

    @SerializedName("HolderSystemError")
    private long holderSystemError;

    @SerializedName("CreationTs")
    private long creationTs;

}

/*
 * Copies one ErrorLogItemObject into a record that Gson can serialize, with each field keyed by
 * @SerializedName. Unlike the other record constructors, this one takes no application code. It
 * reads the charger and holder serial numbers straight from the log item, so no holder object or
 * device-number fallback is involved. When applyAnonymization is set, both serial numbers are
 * replaced by DeviceManager values. The error type, timestamp, dump index, both data values and
 * the creation time are copied unchanged either way.
 */
package com.brarera.iqos.helpers.webservices.sync.payload;

import com.google.gson.annotations.SerializedName;
import com.brarera.iqos.reader.storage.objects.ErrorLogItemObject;
import com.brarera.iqos.reader.utils.DeviceManager;

/**
 * Serializable form of an error log entry, optionally with anonymized serial numbers.
 */
public class ErrorLogRecord implements Identifiable {
    ErrorLogRecord() {}

    public ErrorLogRecord(ErrorLogItemObject errorLog, String consumerId, boolean applyAnonymization){

        id = errorLog.getId();

        // The consumer id is copied unchanged in both branches; only the two serial numbers differ
        // between them.
        if(applyAnonymization){
            chargerSerialNumber = DeviceManager.getInstance().getOrCreateChargerUuid(errorLog.getChargerSerialNumber());
            holderSerialNumber = DeviceManager.getInstance().getOrCreateHolderUuid(errorLog.getHolderSerialNumber());
            this.consumerId = consumerId;
            anonymizedData = true;

        } else {
            chargerSerialNumber = errorLog.getChargerSerialNumber();
            holderSerialNumber = errorLog.getHolderSerialNumber();
            this.consumerId = consumerId;
            anonymizedData = true;
        }

        errorType = errorLog.getError();
        errorTimestamp = errorLog.getTimestamp();
        index = errorLog.getDumpRecordIndex();
        data1 = errorLog.getData1();
        data2 = errorLog.getData2();
        creationTs = errorLog.getCreationTs();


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

    @SerializedName("ErrorType")
    private int errorType;

    @SerializedName("ErrorTs")
    private long errorTimestamp;

    @SerializedName("Index")
    private int index;

    @SerializedName("Data1")
    private int data1;

    @SerializedName("Data2")
    private long data2;

    @SerializedName("CreationTs")
    private long creationTs;

    @Override
    public int getId() {
        return id;
    }
}

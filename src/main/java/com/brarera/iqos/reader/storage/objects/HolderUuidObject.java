package com.brarera.iqos.reader.storage.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The anonymized id sent in uploads in place of a holder's own id, kept so the same one is
 * sent every time.
 */
public class HolderUuidObject extends RealmObject {

    @PrimaryKey
    private String serialNumber;
    private String anonymizedSerialNumber;

    /**
     * Realm needs this no-argument constructor to create instances itself.
     */
    public HolderUuidObject() {
    }

    public HolderUuidObject(String serialNumber, String anonymizedSerialNumber) {
        this.serialNumber = serialNumber;
        this.anonymizedSerialNumber = anonymizedSerialNumber;
    }

    public String getAnonymizedSerialNumber() {
        return anonymizedSerialNumber;
    }
}

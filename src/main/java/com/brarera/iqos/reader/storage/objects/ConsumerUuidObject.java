package com.brarera.iqos.reader.storage.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The anonymized id sent in uploads in place of a consumer's own id, kept so the same one is
 * sent every time.
 */
public class ConsumerUuidObject extends RealmObject {

    @PrimaryKey
    private String consumerId;
    private String anonymizedConsumerId;

    /**
     * Realm needs this no-argument constructor to create instances itself.
     */
    public ConsumerUuidObject() {
    }

    public ConsumerUuidObject(String consumerId, String anonymizedConsumerId) {
        this.consumerId = consumerId;
        this.anonymizedConsumerId = anonymizedConsumerId;
    }

    public String getAnonymizedConsumerId() {
        return anonymizedConsumerId;
    }
}

/*
 * Looks up the anonymized consumer id stored for a consumer id in Realm, through one lazily
 * created instance whose lookups each open the realm, query it and close it again.
 */
package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.objects.ConsumerUuidObject;

public class ConsumerUuidStore extends RealmRepository<ConsumerUuidObject> {

    private ConsumerUuidStore() {
    }

    public static ConsumerUuidStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final ConsumerUuidStore INSTANCE = new ConsumerUuidStore();
    }

    /**
     * Returns the anonymized value of the first ConsumerUuidObject whose consumerId equals the
     * argument, or null when nothing matches. closeRealm sits in finally, so the realm is released
     * even when the query throws.
     */
    public synchronized String findAnonymizedConsumerId(String consumerId) {
        String anonymizedConsumerId = null;

        openRealm();
        try {
            ConsumerUuidObject consumerUuidObject = helper.realm.where(ConsumerUuidObject.class)
                    .equalTo("consumerId", consumerId)
                    .findFirst();
            if (consumerUuidObject != null) {
                anonymizedConsumerId = consumerUuidObject.getAnonymizedConsumerId();
            }
        } finally {
            closeRealm();
        }
        return anonymizedConsumerId;
    }

}

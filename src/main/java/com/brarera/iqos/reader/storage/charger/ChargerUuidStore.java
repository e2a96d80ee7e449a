/*
 * Looks up the anonymized serial number stored for a charger serial number in Realm, through one
 * lazily created instance whose lookups each open the realm, query it and close it again.
 */
package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.objects.ChargerUuidObject;

public class ChargerUuidStore extends RealmRepository<ChargerUuidObject> {

    private ChargerUuidStore() {
    }

    public static ChargerUuidStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final ChargerUuidStore INSTANCE = new ChargerUuidStore();
    }

    /**
     * Returns the anonymized value of the first ChargerUuidObject whose serialNumber equals the
     * argument, or null when nothing matches. closeRealm sits in finally, so the realm is released
     * even when the query throws.
     */
    public synchronized String findAnonymizedSerialNumber(String chargerSerialNumber) {
        String anonymizedSerialNumber = null;

        openRealm();
        try {
            ChargerUuidObject chargerUuidObject = helper.realm.where(ChargerUuidObject.class)
                    .equalTo("serialNumber", chargerSerialNumber)
                    .findFirst();
            if (chargerUuidObject != null) {
                anonymizedSerialNumber = chargerUuidObject.getAnonymizedSerialNumber();
            }
        } finally {
            closeRealm();
        }
        return anonymizedSerialNumber;
    }
}

/*
 * Looks up the anonymized serial number stored for a holder serial number, through a lazily
 * created singleton whose holder class builds it on first use.
 */
package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.objects.HolderUuidObject;

public class HolderUuidDao extends RealmRepository<HolderUuidObject> {

    private static class InstanceHolder {
        static final HolderUuidDao instance = new HolderUuidDao();
    }

    private HolderUuidDao() {
        super();
    }

    public static HolderUuidDao getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the first match's anonymized serial number, or null when no stored entry has this
     * serial number.
     */
    public synchronized String findAnonymizedSerialNumber(final String serialNumber) {
        String result = null;
        openRealm();
        try {
            HolderUuidObject holderUuid = helper.realm.where(HolderUuidObject.class).equalTo("serialNumber", serialNumber).findFirst();
            if (holderUuid != null) result = holderUuid.getAnonymizedSerialNumber();
        } finally {
            closeRealm();
        }
        return result;
    }

}

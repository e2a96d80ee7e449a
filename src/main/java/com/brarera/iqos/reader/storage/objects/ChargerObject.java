/*
 * Stores a charger in Realm keyed by its serial number, along with a creation timestamp. Equality
 * and hashing use only the serial number, which is what ChargerLifeDataObject relies on when it
 * compares its linked charger.
 */
package com.brarera.iqos.reader.storage.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChargerObject extends RealmObject {

    /**
     * As the primary key, the serial number allows only one row per charger in Realm.
     */
    @PrimaryKey
    private String serialNumber;
    private long creationTimeStamp;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChargerObject that = (ChargerObject) o;

        // Null-safe: two chargers with null serials are equal, and the creation timestamp is
        // ignored.
        return serialNumber != null ? serialNumber.equals(that.serialNumber) : that.serialNumber == null;
    }

    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public int hashCode() {
        // A null serial hashes to 0, consistent with equals.
        return serialNumber != null ? serialNumber.hashCode() : 0;
    }

    public void setCreationTimeStamp(long creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        return "ChargerObject{" +
                ", serialNumber=" + serialNumber +
                ", creationTimeStamp=" + creationTimeStamp +
                '}';
    }
}

/*
 * A Realm-persisted record that holds one int timestamp. That timestamp is also its primary key,
 * so each value is stored at most once. Equality and hashing use that value alone.
 */
package com.brarera.iqos.reader.storage.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PuffTimeStampObject extends RealmObject {

    @PrimaryKey
    private int puffTimeStamp;

    public PuffTimeStampObject() {
        // required by Realm
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PuffTimeStampObject that = (PuffTimeStampObject) o;

        return puffTimeStamp == that.puffTimeStamp;
    }

    public int getPuffTimeStamp() {
        return puffTimeStamp;
    }

    public void setPuffTimeStamp(int puffTimeStamp) {
        this.puffTimeStamp = puffTimeStamp;
    }

    @Override
    public int hashCode() {
        // The int timestamp itself is the hash, which stays consistent with equals comparing only
        // that field.
        return puffTimeStamp;
    }

    @Override
    public String toString() {
        return "PuffTimeStampObject{" +
                ", puffTimeStamp=" + puffTimeStamp +
                '}';
    }
}

// Stand-in for Realm's io.realm.DynamicRealmObject (in-memory Realm, see Realm.java): an object's
// values by field name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    final Map<String, Object> values = new HashMap<>();
    private final RealmObjectSchema schema;

    DynamicRealmObject(RealmObjectSchema schema) {
        this.schema = schema;
    }

    /**
     * Unknown field names give null or a NullPointerException here, and the setters store them
     * unchecked; Realm throws IllegalArgumentException instead.
     */
    public String getString(String fieldName) {
        return (String) values.get(fieldName);
    }

    public int getInt(String fieldName) {
        return ((Number) values.get(fieldName)).intValue();
    }

    public long getLong(String fieldName) {
        return ((Number) values.get(fieldName)).longValue();
    }

    public void setString(String fieldName, String value) {
        values.put(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        values.put(fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        values.put(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        values.put(fieldName, value);
    }

    public void set(String fieldName, Object value) {
        values.put(fieldName, value);
    }

    public void deleteFromRealm() {
        schema.objects.remove(this);
    }
}

// Stand-in for Realm's io.realm.RealmSchema (in-memory Realm, see Realm.java): classes by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    /**
     * Starts with no classes; the schema of an opened Realm lists every class already stored.
     */
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema();
        classes.put(className, schema);
        return schema;
    }

    public void remove(String className) {
        if (classes.remove(className) == null) {
            throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
        }
    }
}

// Stand-in for Realm's io.realm.RealmObjectSchema (in-memory Realm, see Realm.java): one class's
// fields and its objects, as a migration sees them.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RealmObjectSchema {
    private final Set<String> fields = new LinkedHashSet<>();
    final List<DynamicRealmObject> objects = new ArrayList<>();

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!fields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        for (DynamicRealmObject obj : objects) {
            obj.values.put(fieldName, fieldType == boolean.class ? (Object) false
                    : fieldType == int.class ? (Object) 0 : fieldType == long.class ? (Object) 0L : null);
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!fields.remove(fieldName)) {
            throw new IllegalStateException("Field does not exist: " + fieldName);
        }
        for (DynamicRealmObject obj : objects) {
            obj.values.remove(fieldName);
        }
        return this;
    }

    /**
     * Objects' values under the old name are dropped, not moved to the new name; Realm keeps the
     * data when renaming a field.
     */
    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        removeField(currentFieldName);
        fields.add(newFieldName);
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }

    /** Indexes only speed up queries on a file; in memory there is nothing to keep. */
    public RealmObjectSchema addIndex(String fieldName) {
        return this;
    }

    public RealmObjectSchema removeIndex(String fieldName) {
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject obj : new ArrayList<>(objects)) {
            function.apply(obj);
        }
        return this;
    }
}

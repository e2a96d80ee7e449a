// Stand-in for Realm's io.realm.DynamicRealm (in-memory Realm, see Realm.java): the schema view a
// migration is handed.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}

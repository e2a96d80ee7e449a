// Stand-in for Realm's io.realm.RealmMigration (in-memory Realm, see Realm.java). A store starts empty
// at the current version each process, so no migration is ever run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

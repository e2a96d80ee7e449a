// Stand-in for Realm's io.realm.RealmObject (in-memory Realm, see Realm.java): base of the models;
// a managed object is the stored instance itself.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient RealmStore store;
    transient boolean deleted;

    public final boolean isManaged() {
        return store != null;
    }

    public final boolean isValid() {
        return store == null || !deleted;
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.remove(this);
    }
}

// Stand-in for Realm's io.realm.internal.RealmObjectProxy (in-memory Realm, see Realm.java); no class implements it here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

// Stand-in for Realm's io.realm.RealmModel (in-memory Realm, see Realm.java): marker of storable classes.
package io.realm;

public interface RealmModel {
}

// Stand-in for Realm's io.realm.Sort (in-memory Realm, see Realm.java).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}

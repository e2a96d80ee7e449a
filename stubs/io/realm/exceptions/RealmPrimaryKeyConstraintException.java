// Stand-in for Realm's io.realm.exceptions.RealmPrimaryKeyConstraintException (in-memory Realm, see Realm.java).
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}

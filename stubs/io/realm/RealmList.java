// Stand-in for Realm's io.realm.RealmList (in-memory Realm, see Realm.java): a plain list of models.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}

// Stand-in for Realm's io.realm.RealmResults (in-memory Realm, see Realm.java): a snapshot of the
// objects a query matched, safe to iterate while they change or are deleted.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmStore store;
    private final Class<E> cls;
    private final List<E> items;

    RealmResults(RealmStore store, Class<E> cls, List<E> items) {
        this.store = store;
        this.cls = cls;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(items);
        sorted.sort(RealmQuery.comparator(cls, fieldName, sortOrder));
        return new RealmResults<>(store, cls, sorted);
    }

    public boolean deleteAllFromRealm() {
        for (E item : items) {
            store.remove(item);
        }
        return !items.isEmpty();
    }
}

// Stand-in for Realm's io.realm.RealmQuery (in-memory Realm, see Realm.java): AND-chained conditions
// on field values, numbers compared by value whatever their boxed type.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final RealmStore store;
    private final Class<E> cls;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(RealmStore store, Class<E> cls) {
        this.store = store;
        this.cls = cls;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Orders numbers by value, strings and booleans naturally, nulls first. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if ((a instanceof Double || a instanceof Float) || (b instanceof Double || b instanceof Float)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        // The field is looked up on the queried class alone, so a dotted link path, which Realm
        // follows into linked objects, throws IllegalArgumentException here.
        Field f = RealmStore.field(cls, fieldName);
        conditions.add(obj -> test.test(RealmStore.read(f, obj)));
        return this;
    }

    /**
     * A value whose type differs from the field's simply fails to match, where Realm rejects the
     * query with IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return where(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return where(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        order = comparator(cls, fieldName, sortOrder);
        return this;
    }

    static Comparator<Object> comparator(Class<?> cls, String fieldName, Sort sortOrder) {
        Field f = RealmStore.field(cls, fieldName);
        Comparator<Object> c = (a, b) -> compare(RealmStore.read(f, a), RealmStore.read(f, b));
        return sortOrder == Sort.DESCENDING ? c.reversed() : c;
    }

    /**
     * The list is fixed when this runs; Realm's results are live and follow later writes to the
     * Realm.
     */
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (RealmModel obj : store.all(cls)) {
            boolean ok = true;
            for (Predicate<Object> p : conditions) {
                ok = ok && p.test(obj);
            }
            if (ok) {
                matches.add((E) obj);
            }
        }
        if (order != null) {
            matches.sort(order);
        }
        return new RealmResults<>(store, cls, matches);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }

    public Number max(String fieldName) {
        return extreme(fieldName, 1);
    }

    public Number min(String fieldName) {
        return extreme(fieldName, -1);
    }

    /** Integer fields give a Long and decimal fields a Double, as Realm does; no match gives null. */
    private Number extreme(String fieldName, int sign) {
        Field f = RealmStore.field(cls, fieldName);
        Number best = null;
        for (E obj : findAll()) {
            Number v = (Number) RealmStore.read(f, obj);
            if (v != null && (best == null || sign * compare(v, best) > 0)) {
                best = v;
            }
        }
        if (best == null) {
            return null;
        }
        return best instanceof Double || best instanceof Float ? (Number) best.doubleValue() : (Number) best.longValue();
    }
}

// Part of the in-memory Realm stand-in (see Realm.java): the objects of one configuration, keyed by
// class and primary key, with one writer at a time and a rollback journal per transaction.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final String name;
    final ReentrantLock writeLock = new ReentrantLock();
    int openInstances;
    private final Map<Class<?>, LinkedHashMap<Object, RealmModel>> tables = new LinkedHashMap<>();

    private RealmStore(String name) {
        this.name = name;
    }

    /**
     * Stores are found by file name alone, so configurations that differ only in directory share
     * one store, where Realm would open separate files.
     */
    static synchronized RealmStore get(String name, boolean create) {
        RealmStore store = STORES.get(name);
        if (store == null && create) {
            store = new RealmStore(name);
            STORES.put(name, store);
        }
        return store;
    }

    static synchronized boolean drop(String name) {
        RealmStore store = STORES.get(name);
        if (store != null && store.openInstances > 0) {
            throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + name);
        }
        return STORES.remove(name) != null;
    }

    /** The persisted fields of a model class: every instance field declared below RealmObject. */
    static List<Field> fields(Class<?> cls) {
        return FIELDS.computeIfAbsent(cls, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // Fields marked with Realm's Ignore annotation still count here, while Realm
                    // leaves them out of the schema.
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    static Field field(Class<?> cls, String name) {
        for (Field f : fields(cls)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + cls.getSimpleName());
    }

    static Object read(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new RealmException(f.getName(), e);
        }
    }

    static void write(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new RealmException(f.getName(), e);
        }
    }

    private static Field primaryKey(Class<?> cls) {
        for (Field f : fields(cls)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /** Numbers are keyed by value, so an int key and a long key of the same value meet. */
    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }

    private LinkedHashMap<Object, RealmModel> table(Class<?> cls) {
        return tables.computeIfAbsent(cls, c -> new LinkedHashMap<>());
    }

    synchronized List<RealmModel> all(Class<?> cls) {
        LinkedHashMap<Object, RealmModel> table = tables.get(cls);
        return table == null ? new ArrayList<>() : new ArrayList<>(table.values());
    }

    synchronized List<RealmModel> everything() {
        List<RealmModel> list = new ArrayList<>();
        for (LinkedHashMap<Object, RealmModel> table : tables.values()) {
            list.addAll(table.values());
        }
        return list;
    }

    synchronized <E extends RealmModel> E create(Class<E> cls, Object primaryKeyValue) {
        Field pk = primaryKey(cls);
        E obj = newInstance(cls);
        Object k = new Object();
        // A key value passed for a class without a primary key is ignored and the object gets a
        // fresh key, where Realm throws instead.
        if (pk != null) {
            Object v = primaryKeyValue;
            if (v instanceof Number && (pk.getType() == long.class || pk.getType() == Long.class)) {
                v = ((Number) v).longValue();
            } else if (v instanceof Number && (pk.getType() == int.class || pk.getType() == Integer.class)) {
                v = ((Number) v).intValue();
            }
            write(pk, obj, v);
            k = key(v);
            if (table(cls).containsKey(k)) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + v);
            }
        }
        manage(obj);
        table(cls).put(k, obj);
        return obj;
    }

    private static <E> E newInstance(Class<E> cls) {
        try {
            java.lang.reflect.Constructor<E> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + cls.getName(), e);
        }
    }

    /**
     * Managing only links the instance to the store, so plain setter calls change stored data even
     * outside a write transaction, which Realm refuses with IllegalStateException.
     */
    private void manage(Object obj) {
        if (obj instanceof RealmObject) {
            ((RealmObject) obj).store = this;
            ((RealmObject) obj).deleted = false;
        }
    }

    /**
     * Only RealmObject subclasses can be recognized as managed, so a class that just implements
     * RealmModel is copied afresh each time, though Realm manages such classes too.
     */
    boolean owns(Object obj) {
        return obj instanceof RealmObject && ((RealmObject) obj).store == this && !((RealmObject) obj).deleted;
    }

    /**
     * Copies an unmanaged object graph into the store and returns the managed copy. Linked objects
     * and list elements are upserted by their keys; objects already managed here are kept as they are.
     */
    synchronized <E extends RealmModel> E copy(E obj, boolean update, Map<Object, Object> done) {
        if (obj == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (owns(obj)) {
            return obj;
        }
        Object seen = done.get(obj);
        if (seen != null) {
            return (E) seen;
        }
        Class<?> cls = obj.getClass();
        Field pk = primaryKey(cls);
        Object k = pk != null ? key(read(pk, obj)) : new Object();
        LinkedHashMap<Object, RealmModel> table = table(cls);
        E target = (E) table.get(k);
        if (target != null && !update) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + k);
        }
        if (target == null) {
            target = (E) newInstance(cls);
        }
        done.put(obj, target);
        for (Field f : fields(cls)) {
            Object v = read(f, obj);
            if (v instanceof RealmModel) {
                v = copy((RealmModel) v, true, done);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) v) {
                    list.add(e instanceof RealmModel ? copy((RealmModel) e, true, done) : e);
                }
                v = list;
            }
            write(f, target, v);
        }
        manage(target);
        table.put(k, target);
        return target;
    }

    synchronized void remove(RealmModel obj) {
        if (!owns(obj)) {
            return;
        }
        LinkedHashMap<Object, RealmModel> table = tables.get(obj.getClass());
        if (table != null) {
            table.values().removeIf(o -> o == obj);
        }
        ((RealmObject) obj).deleted = true;
        // links to a deleted object read as null, and it leaves every list that held it
        for (LinkedHashMap<Object, RealmModel> t : tables.values()) {
            for (RealmModel other : t.values()) {
                for (Field f : fields(other.getClass())) {
                    Object v = read(f, other);
                    if (v == obj) {
                        write(f, other, null);
                    } else if (v instanceof RealmList) {
                        ((RealmList<?>) v).removeIf(e -> e == obj);
                    }
                }
            }
        }
    }

    synchronized void removeAll(Class<?> cls) {
        for (RealmModel obj : all(cls)) {
            remove(obj);
        }
    }

    synchronized void removeAll() {
        for (Class<?> cls : new ArrayList<>(tables.keySet())) {
            removeAll(cls);
        }
    }

    /** Rebuilds each table, which drops the space its removed entries held. */
    synchronized void compact() {
        tables.replaceAll((c, t) -> new LinkedHashMap<>(t));
    }

    /** What a transaction may change: the tables' contents and every stored object's field values. */
    synchronized Journal journal() {
        Journal j = new Journal();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> e : tables.entrySet()) {
            j.tables.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            for (RealmModel obj : e.getValue().values()) {
                List<Field> fs = fields(obj.getClass());
                Object[] values = new Object[fs.size()];
                for (int i = 0; i < values.length; i++) {
                    Object v = read(fs.get(i), obj);
                    values[i] = v instanceof RealmList ? new ArrayList<>((RealmList<?>) v) : v;
                }
                j.values.put(obj, values);
            }
        }
        return j;
    }

    synchronized void rollback(Journal j) {
        for (LinkedHashMap<Object, RealmModel> t : tables.values()) {
            for (RealmModel obj : t.values()) {
                if (!j.values.containsKey(obj) && obj instanceof RealmObject) {
                    ((RealmObject) obj).deleted = true;
                }
            }
        }
        tables.clear();
        tables.putAll(j.tables);
        for (Map.Entry<RealmModel, Object[]> e : j.values.entrySet()) {
            RealmModel obj = e.getKey();
            List<Field> fs = fields(obj.getClass());
            for (int i = 0; i < fs.size(); i++) {
                Object v = e.getValue()[i];
                if (v instanceof ArrayList && RealmList.class.isAssignableFrom(fs.get(i).getType())) {
                    RealmList<Object> list = (RealmList<Object>) read(fs.get(i), obj);
                    if (list == null) {
                        list = new RealmList<>();
                    }
                    List<Object> saved = new ArrayList<>((List<Object>) v);
                    list.clear();
                    list.addAll(saved);
                    v = list;
                }
                write(fs.get(i), obj, v);
            }
            manage(obj);
        }
    }

    static final class Journal {
        final Map<Class<?>, LinkedHashMap<Object, RealmModel>> tables = new LinkedHashMap<>();
        final Map<RealmModel, Object[]> values = new IdentityHashMap<>();
    }
}

// Stand-in for Realm's io.realm.Realm: an in-memory database (Realm's native core cannot load on a
// desktop JVM). One store per configuration name for the life of the process; managed objects are
// the stored instances, so their setters persist; transactions roll back on cancel.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class Realm {
    static File defaultDirectory;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private RealmStore.Journal journal;
    /**
     * Only close reads this flag, so a closed instance keeps working here, from any thread; Realm
     * throws IllegalStateException when a closed instance is used.
     */
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (defaultDirectory == null) {
            defaultDirectory = context.getFilesDir();
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (RealmStore.class) {
            RealmStore store = RealmStore.get(configuration.getRealmFileName(), true);
            store.openInstances++;
            return new Realm(configuration, store);
        }
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.drop(configuration.getRealmFileName());
    }

    /** Returns false while any instance of the configuration is open, as Realm does. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        synchronized (RealmStore.class) {
            RealmStore store = RealmStore.get(configuration.getRealmFileName(), false);
            if (store == null) {
                return true;
            }
            if (store.openInstances > 0) {
                return false;
            }
            store.compact();
            return true;
        }
    }

    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (RealmStore.class) {
            RealmStore store = RealmStore.get(configuration.getRealmFileName(), false);
            return store == null ? 0 : store.openInstances;
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    private boolean isInTransaction() {
        return journal != null;
    }

    public void beginTransaction() {
        if (journal != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
        journal = store.journal();
    }

    public void commitTransaction() {
        if (journal == null) {
            throw new IllegalStateException("Changes cannot be committed outside of a transaction");
        }
        journal = null;
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        if (journal == null) {
            throw new IllegalStateException("Changes cannot be cancelled outside of a transaction");
        }
        store.rollback(journal);
        journal = null;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(store, cls);
    }

    /**
     * No write transaction is required here or by the other writes below; Realm throws
     * IllegalStateException for writes made outside one.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        return store.copy(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.copy(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            managed.add(store.copy(object, true, done));
        }
        return managed;
    }

    public void insertOrUpdate(RealmModel object) {
        store.copy(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E createObject(Class<E> cls, Object primaryKeyValue) {
        return store.create(cls, primaryKeyValue);
    }

    public void delete(Class<? extends RealmModel> cls) {
        store.removeAll(cls);
    }

    public void deleteAll() {
        store.removeAll();
    }

    /** Copies every object into the store named by the file; the key is accepted as given. */
    public void writeEncryptedCopyTo(File destination, byte[] key) {
        // Only the destination's file name is used, to pick or create an in-memory store; its
        // directory is ignored and no file is written.
        RealmStore target = RealmStore.get(destination.getName(), true);
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel object : store.everything()) {
            target.copy(object, true, done);
        }
    }

    /** Closing inside a transaction cancels it, so the write lock is never left held. */
    public void close() {
        if (closed) {
            return;
        }
        if (journal != null) {
            cancelTransaction();
        }
        closed = true;
        synchronized (RealmStore.class) {
            store.openInstances--;
        }
    }
}

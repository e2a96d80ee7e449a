/*
 * Maps PuffTimeStampObject, whose one persisted field is an integer primary key, onto a Realm
 * table. The nested column info finds that column's index in the live schema. Each proxy reads the
 * column from its bound row and never writes it after construction. Objects enter the table in
 * several ways: from a JSONObject or a JSON stream, through copyOrUpdate (which hands off to
 * update or copy), or through the insert and insertOrUpdate paths, which work on the native table
 * and return row indices. createDetachedCopy goes the other way and produces unmanaged instances.
 * Each proxy is constructed only after the thread-local object context holds its realm, row and
 * column info, which realm$injectObjectContext reads. In each operation, the caches map every
 * source object to a single result.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.brarera.iqos.reader.storage.objects.PuffTimeStampObject;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy extends PuffTimeStampObject
    implements RealmObjectProxy, com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface {

    /**
     * Holds the resolved index of the puffTimeStamp column and the schema's highest column index;
     * the latter is passed to every OsObjectBuilder created in this class.
     */
    static final class PuffTimeStampObjectColumnInfo extends ColumnInfo {
        long puffTimeStampIndex;
        long maxColumnIndexValue;

        PuffTimeStampObjectColumnInfo(OsSchemaInfo schemaInfo) {
            // One tracked column, matching the single addColumnDetails call below.
            super(1);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("PuffTimeStampObject");
            this.puffTimeStampIndex = addColumnDetails("puffTimeStamp", "puffTimeStamp", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor: the superclass copies the base state, then copy(src, this) fills in
         * this subclass's two indices.
         */
        PuffTimeStampObjectColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new PuffTimeStampObjectColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts assume this subclass; any other ColumnInfo type causes a
            // ClassCastException.
            final PuffTimeStampObjectColumnInfo src = (PuffTimeStampObjectColumnInfo) rawSrc;
            final PuffTimeStampObjectColumnInfo dst = (PuffTimeStampObjectColumnInfo) rawDst;
            dst.puffTimeStampIndex = src.puffTimeStampIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and shared by all callers of getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Both fields stay null until realm$injectObjectContext runs; the accessors dereference them
     * without checks.
     */
    private PuffTimeStampObjectColumnInfo columnInfo;
    private ProxyState<PuffTimeStampObject> proxyState;

    /**
     * Expects proxyState to be set already. Every factory in this class stores the realm, row and
     * column info in the thread-local object context before it calls this constructor, and clears
     * the context afterwards.
     */
    com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // The early return makes injection run only once, so a later call keeps the first realm
        // and row.
        if (this.proxyState != null) {
            return;
        }

        // Reads the values that the caller stored in the thread-local context just before
        // construction; the proxy has no other source for its row.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (PuffTimeStampObjectColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<PuffTimeStampObject>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public int realmGet$puffTimeStamp() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores a long, and the cast narrows it to the int that the model exposes.
        return (int) proxyState.getRow$realm().getLong(columnInfo.puffTimeStampIndex);
    }

    /**
     * On a proxy the key is never written: the call is ignored while the proxy is under
     * construction and throws afterwards. New key values are written by createObjectInternal,
     * OsObjectBuilder or createRowWithPrimaryKey instead.
     */
    public void realmSet$puffTimeStamp(int value) {
        if (proxyState.isUnderConstruction()) {
            // The primary key can only be touched while the object is being constructed.
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'puffTimeStamp' cannot be changed after object was created.");
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static PuffTimeStampObjectColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new PuffTimeStampObjectColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "PuffTimeStampObject";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "PuffTimeStampObject";
    }

    /**
     * Sized for one persisted property and no computed ones. The three flags passed below make the
     * column a primary key, indexed and required.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("PuffTimeStampObject", 1, 0);

        // primary key, indexed, required
        builder.addPersistedProperty("puffTimeStamp", RealmFieldType.INTEGER, true, true, true);

        return builder.build();
    }

    /**
     * With update set, the method first looks for a row whose key equals the JSON value and wraps
     * that row. No other field exists, so nothing more is written. Otherwise it creates a new row.
     * For example, with {"puffTimeStamp": 42}, if row 42 exists the method returns a proxy for it;
     * if not, it creates a row with key 42. A JSON object without the key field throws
     * IllegalArgumentException.
     */
    @SuppressWarnings("cast")
    public static PuffTimeStampObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(PuffTimeStampObject.class);
            final PuffTimeStampObjectColumnInfo columnInfo = (PuffTimeStampObjectColumnInfo) realm.getSchema().getColumnInfo(PuffTimeStampObject.class);
            long pkColumnIndex = columnInfo.puffTimeStampIndex;
            long rowIndex = Table.NO_MATCH;
            // org.json's isNull is also true when the key is absent, so a missing key skips the
            // lookup and reaches the throw further down.
            if (!json.isNull("puffTimeStamp")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("puffTimeStamp"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // rowIndex came from findFirstLong, so the unchecked row access stays in
                    // range. The finally block clears the context even if construction fails.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(PuffTimeStampObject.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            if (json.has("puffTimeStamp")) {
                if (json.isNull("puffTimeStamp")) {
                    obj = (io.realm.com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy) realm.createObjectInternal(PuffTimeStampObject.class, null, true, excludeFields);
                } else {
                    // getInt throws JSONException if the value cannot be read as an int.
                    obj = (io.realm.com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy) realm.createObjectInternal(PuffTimeStampObject.class, json.getInt("puffTimeStamp"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'puffTimeStamp'.");
            }
        }

        final com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) obj;
        return obj;
    }

    /**
     * Collects the key into an unmanaged instance and makes it managed only at the end, through
     * copyToRealm. Fields other than the key are skipped.
     */
    @TargetApi(11)
    public static PuffTimeStampObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        PuffTimeStampObject obj = new PuffTimeStampObject();
        final com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) obj;
        boolean foundPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("puffTimeStamp")) {
                // Peeking first means a JSON null is rejected with a clear message instead of a
                // reader error. skipValue consumes the null before the throw.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'puffTimeStamp' to null.");
                } else {
                    objProxy.realmSet$puffTimeStamp((int) reader.nextInt());
                }
                foundPrimaryKey = true;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The check comes after endObject, so a missing key is reported only after the whole
        // object has been read.
        if (!foundPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'puffTimeStamp'.");
        }
        return realm.copyToRealm(obj);
    }

    /**
     * Returns the object itself if it is already managed by a Realm at the same path. It returns
     * the earlier result if the cache has one. With update set and a row already holding this key,
     * it calls update; every other case goes to copy.
     */
    public static PuffTimeStampObject copyOrUpdate(Realm realm, PuffTimeStampObjectColumnInfo columnInfo, PuffTimeStampObject object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                // The thread check runs before the path check, so an object from the same file but
                // another thread still throws.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        Object cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PuffTimeStampObject) cachedRealmObject;
        }

        PuffTimeStampObject realmObject = null;
        // canUpdate falls back to false when no row has this key, so update=true with a new key
        // still creates the row through copy.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(PuffTimeStampObject.class);
            long pkColumnIndex = columnInfo.puffTimeStampIndex;
            // The key is read through the proxy interface, which works for both managed and
            // unmanaged source objects.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy();
                    // The object is cached before update runs, so a repeated reference to the same
                    // source in this operation gets this same proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, object, cache, flags);
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Makes no lookup of its own; copyOrUpdate sends objects here when update is off or no row
     * matched. A cache hit returns the proxy made earlier in the same operation.
     */
    public static PuffTimeStampObject copy(Realm realm, PuffTimeStampObjectColumnInfo columnInfo, PuffTimeStampObject newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (PuffTimeStampObject) cachedRealmObject;
        }

        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(PuffTimeStampObject.class), columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.puffTimeStampIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) newObject).realmGet$puffTimeStamp());

        // Create the underlying object and cache it
        Row row = builder.createNewObject();
        // Wraps the new row through newProxyInstance, which sets up the thread-local context the
        // constructor needs.
        com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Returns the existing row index for an object already managed at this path. Otherwise it
     * looks the key up: if none is found it creates a row with that key, and if one is found it
     * reports a duplicate. For example, inserting two separate objects with key 7 creates the row
     * for the first and throws for the second.
     */
    public static long insert(Realm realm, PuffTimeStampObject object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return objectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(PuffTimeStampObject.class);
        long tableNativePtr = table.getNativePtr();
        PuffTimeStampObjectColumnInfo columnInfo = (PuffTimeStampObjectColumnInfo) realm.getSchema().getColumnInfo(PuffTimeStampObject.class);
        long pkColumnIndex = columnInfo.puffTimeStampIndex;
        Integer primaryKeyValue = ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        cache.put(object, rowIndex);
        return rowIndex;
    }

    /**
     * Like insert, except that an existing row with the same key is reused. Because the key is the
     * only column, nothing else needs writing, and the method returns that row's index.
     */
    public static long insertOrUpdate(Realm realm, PuffTimeStampObject object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return objectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(PuffTimeStampObject.class);
        long tableNativePtr = table.getNativePtr();
        PuffTimeStampObjectColumnInfo columnInfo = (PuffTimeStampObjectColumnInfo) realm.getSchema().getColumnInfo(PuffTimeStampObject.class);
        long pkColumnIndex = columnInfo.puffTimeStampIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp());
        }
        cache.put(object, rowIndex);
        return rowIndex;
    }

    /**
     * Resolves the table, pointer and key column once for the whole batch. Objects already in the
     * cache are skipped, so a source that appears twice is handled once. Every element must be a
     * PuffTimeStampObject, or the cast fails.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(PuffTimeStampObject.class);
        long tableNativePtr = table.getNativePtr();
        PuffTimeStampObjectColumnInfo columnInfo = (PuffTimeStampObjectColumnInfo) realm.getSchema().getColumnInfo(PuffTimeStampObject.class);
        long pkColumnIndex = columnInfo.puffTimeStampIndex;
        PuffTimeStampObject object = null;
        while (objects.hasNext()) {
            object = (PuffTimeStampObject) objects.next();
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
            }
            long rowIndex = Table.NO_MATCH;
            Integer primaryKeyValue = ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp());
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp());
            } else {
                // Two different objects with the same key in one batch throw on the second one,
                // because the first has already created the row.
                Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
            }
            cache.put(object, rowIndex);
        }
    }

    /**
     * Batch form of insertOrUpdate: rows that already have an element's key are reused instead of
     * causing a throw.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(PuffTimeStampObject.class);
        long tableNativePtr = table.getNativePtr();
        PuffTimeStampObjectColumnInfo columnInfo = (PuffTimeStampObjectColumnInfo) realm.getSchema().getColumnInfo(PuffTimeStampObject.class);
        long pkColumnIndex = columnInfo.puffTimeStampIndex;
        PuffTimeStampObject object = null;
        while (objects.hasNext()) {
            object = (PuffTimeStampObject) objects.next();
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
            }
            long rowIndex = Table.NO_MATCH;
            Object primaryKeyValue = ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp());
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) object).realmGet$puffTimeStamp());
            }
            cache.put(object, rowIndex);
        }
    }

    /**
     * Returns null beyond maxDepth or for a null input. The cache stores each copy with the
     * smallest depth at which it was seen. A revisit at the same depth or deeper returns that
     * copy. A shallower revisit reuses the instance, lowers minDepth and copies the fields again.
     * For example, an object first reached at depth 2 and then at depth 1 ends up with minDepth 1.
     */
    public static PuffTimeStampObject createDetachedCopy(PuffTimeStampObject realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        PuffTimeStampObject unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new PuffTimeStampObject();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (PuffTimeStampObject) cachedObject.object;
            }
            unmanagedObject = (PuffTimeStampObject) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface unmanagedCopy = (com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) unmanagedObject;
        com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface realmSource = (com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) realmObject;

        // Copy of puffTimeStamp
        unmanagedCopy.realmSet$puffTimeStamp(realmSource.realmGet$puffTimeStamp());

        return unmanagedObject;
    }

    /**
     * Writes the new object's key into the row through the builder and returns the existing proxy.
     * The key is the same one that copyOrUpdate used to find realmObject.
     */
    static PuffTimeStampObject update(Realm realm, PuffTimeStampObjectColumnInfo columnInfo, PuffTimeStampObject realmObject, PuffTimeStampObject newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface realmObjectTarget = (com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) realmObject;
        com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface realmObjectSource = (com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) newObject;
        Table table = realm.getTable(PuffTimeStampObject.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.addInteger(columnInfo.puffTimeStampIndex, ((com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface) newObject).realmGet$puffTimeStamp());
        builder.updateExistingObject();
        return realmObject;
    }

    /**
     * Sets the context before construction, because the proxy constructor reads its state from it.
     * Clears it afterwards so that later constructions on this thread start from an empty context.
     */
    private static com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(PuffTimeStampObject.class), false, Collections.<String>emptyList());
        io.realm.com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy obj = new io.realm.com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy();
        objectContext.clear();
        return obj;
    }
}

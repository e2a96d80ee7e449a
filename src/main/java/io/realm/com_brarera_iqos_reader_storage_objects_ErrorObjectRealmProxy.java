/*
 * Maps the ErrorObject model onto one row of a Realm table. It declares the expected schema and
 * resolves column indexes into ErrorObjectColumnInfo. Each accessor reads or writes that row
 * through the ProxyState it holds. Static helpers move data into and out of the table: JSON object
 * and stream import, copy, copyOrUpdate and update for managed copies, insert and insertOrUpdate
 * for direct native writes, and createDetachedCopy for unmanaged copies up to a depth limit.
 * Linked ChargerObject and HolderObject values go to those proxies' matching static methods, which
 * share the same identity cache. A proxy must get its realm, row and column info from the
 * thread-local BaseRealm.objectContext before its constructor body runs.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.brarera.iqos.reader.storage.objects.ChargerObject;
import com.brarera.iqos.reader.storage.objects.ErrorObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for ErrorObject by overriding every realmGet$/realmSet$ accessor, so reads and writes
 * go to the underlying row instead of Java fields. It also implements RealmObjectProxy, which lets
 * other proxies reach its row through realmGet$proxyState.
 */
public class com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy extends ErrorObject
    implements RealmObjectProxy, com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface {

    /**
     * Caches one column index per persisted field, resolved by name against the live schema, so
     * accessors never look up column names on each call. Every index field must be assigned both
     * in the schema constructor and in copy(src, dst); a field missed in copy would stay 0 in
     * copied instances and point at the wrong column.
     */
    static final class ErrorObjectColumnInfo extends ColumnInfo {
        long idIndex;
        long chargerObjectIndex;
        long holderObjectIndex;
        long chargerErrorIndex;
        long holderOneErrorIndex;
        long holderOneWarningIndex;
        long holderOneSystemErrorIndex;
        long softwareRevisionIndex;
        long holderSoftwareRevisionIndex;
        long creationTimeStampIndex;
        long isSynchronizedIndex;
        /**
         * Highest column index in the table's schema. copy and update pass it to OsObjectBuilder
         * together with the column indexes they add.
         */
        long maxColumnIndexValue;

        ErrorObjectColumnInfo(OsSchemaInfo schemaInfo) {
            // Room for eleven column entries, one per addColumnDetails call below; adding a
            // persisted field needs both a larger count and a new call.
            super(11);
            // Looks up the schema under the internal name "ErrorObject", the same name used by
            // ClassNameHelper and by createExpectedObjectSchemaInfo; these must stay equal or the
            // lookup finds no schema.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ErrorObject");
            // Each call registers a Java field name with its column name, here the same string,
            // and returns the column index stored in the matching field.
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.chargerObjectIndex = addColumnDetails("chargerObject", "chargerObject", objectSchemaInfo);
            this.holderObjectIndex = addColumnDetails("holderObject", "holderObject", objectSchemaInfo);
            this.chargerErrorIndex = addColumnDetails("chargerError", "chargerError", objectSchemaInfo);
            this.holderOneErrorIndex = addColumnDetails("holderOneError", "holderOneError", objectSchemaInfo);
            this.holderOneWarningIndex = addColumnDetails("holderOneWarning", "holderOneWarning", objectSchemaInfo);
            this.holderOneSystemErrorIndex = addColumnDetails("holderOneSystemError", "holderOneSystemError", objectSchemaInfo);
            this.softwareRevisionIndex = addColumnDetails("softwareRevision", "softwareRevision", objectSchemaInfo);
            this.holderSoftwareRevisionIndex = addColumnDetails("holderSoftwareRevision", "holderSoftwareRevision", objectSchemaInfo);
            this.creationTimeStampIndex = addColumnDetails("creationTimeStamp", "creationTimeStamp", objectSchemaInfo);
            this.isSynchronizedIndex = addColumnDetails("isSynchronized", "isSynchronized", objectSchemaInfo);
            // Read last, once all eleven columns are registered.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor used by copy(boolean): the base constructor copies the shared details,
         * then copy(src, this) copies the typed index fields the base class does not know about.
         */
        ErrorObjectColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ErrorObjectColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts throw ClassCastException if either argument is a different ColumnInfo
            // subclass, so this is only meant for pairs of ErrorObjectColumnInfo.
            final ErrorObjectColumnInfo src = (ErrorObjectColumnInfo) rawSrc;
            final ErrorObjectColumnInfo dst = (ErrorObjectColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.chargerObjectIndex = src.chargerObjectIndex;
            dst.holderObjectIndex = src.holderObjectIndex;
            dst.chargerErrorIndex = src.chargerErrorIndex;
            dst.holderOneErrorIndex = src.holderOneErrorIndex;
            dst.holderOneWarningIndex = src.holderOneWarningIndex;
            dst.holderOneSystemErrorIndex = src.holderOneSystemErrorIndex;
            dst.softwareRevisionIndex = src.softwareRevisionIndex;
            dst.holderSoftwareRevisionIndex = src.holderSoftwareRevisionIndex;
            dst.creationTimeStampIndex = src.creationTimeStampIndex;
            dst.isSynchronizedIndex = src.isSynchronizedIndex;
            // maxColumnIndexValue is copied too, because copy and update size their
            // OsObjectBuilder from it.
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and returned as the same instance by every
     * getExpectedObjectSchemaInfo call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Filled in by realm$injectObjectContext; until then every accessor would fail on a null
     * reference.
     */
    private ErrorObjectColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; that method uses null to mean not yet injected.
     */
    private ProxyState<ErrorObject> proxyState;

    /**
     * Package-private, and only built while BaseRealm.objectContext holds a realm and row, as in
     * newProxyInstance, copyOrUpdate and createOrUpdateUsingJsonObject. proxyState must already be
     * set when this body runs. Ending construction here switches every setter from the
     * construction branch to the normal branch.
     */
    com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // A second call keeps the first realm and row and does not re-read the context.
        if (this.proxyState != null) {
            return;
        }
        // Reads the thread-local context the caller filled with objectContext.set, so it has to
        // run before that caller calls clear.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ErrorObjectColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ErrorObject>(this);
        // The realm, row, default-value flag and excluded fields are all taken from the same
        // context, so they describe the one row this proxy wraps.
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public int realmGet$id() {
        // Every getter checks the realm's validity before reading, so a closed or invalid realm
        // fails here instead of during the row read.
        proxyState.getRealm$realm().checkIfValid();
        // The column is stored as a 64-bit integer; the int cast keeps only the low 32 bits of any
        // larger stored value.
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(int value) {
        // During construction the row already carries its primary key from creation, so any
        // default id written by ErrorObject's own initialization is dropped here.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // Primary key cannot be changed after object has been created.
        proxyState.getRealm$realm().checkIfValid();
        // Once construction is finished, any call throws, even when the new value equals the
        // stored id.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public ChargerObject realmGet$chargerObject() {
        proxyState.getRealm$realm().checkIfValid();
        // A null link returns null instead of a proxy.
        if (proxyState.getRow$realm().isNullLink(columnInfo.chargerObjectIndex)) {
            return null;
        }
        // Wraps the linked row's index in a ChargerObject proxy, with default values off and no
        // excluded fields.
        return proxyState.getRealm$realm().get(ChargerObject.class, proxyState.getRow$realm().getLink(columnInfo.chargerObjectIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$chargerObject(ChargerObject value) {
        // Construction branch: this runs while the row is still being built, for example when
        // ErrorObject initializes its own fields.
        if (proxyState.isUnderConstruction()) {
            // With default values off, the construction-time value is dropped and the row keeps
            // what the creating code wrote.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // JSON import excludes link fields it will set itself afterwards, so a default written
            // here would just be overwritten.
            if (proxyState.getExcludeFields$realm().contains("chargerObject")) {
                return;
            }
            // An unmanaged value has no row to link to, so it is first copied into this realm. The
            // cast assumes a typed Realm, not a dynamic one.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.chargerObjectIndex);
                return;
            }

            proxyState.checkValidObject(value);
            // Writes the link with the default flag true, marking this as a construction-time
            // value rather than a normal change.
            row.getTable().setLink(columnInfo.chargerObjectIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        // Normal branch: the value is not copied, so it must already be managed; checkValidObject
        // validates it before its row index is read.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.chargerObjectIndex);
            return;
        }
        proxyState.checkValidObject(value);
        // Stores the target's row index from its own proxy state; the cast fails for a plain
        // unmanaged ChargerObject.
        proxyState.getRow$realm().setLink(columnInfo.chargerObjectIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    @Override
    public HolderObject realmGet$holderObject() {
        proxyState.getRealm$realm().checkIfValid();
        // Same null-link rule as chargerObject: no link gives null.
        if (proxyState.getRow$realm().isNullLink(columnInfo.holderObjectIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(HolderObject.class, proxyState.getRow$realm().getLink(columnInfo.holderObjectIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$holderObject(HolderObject value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("holderObject")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                // As with chargerObject, an unmanaged holder is copied into the realm first so the
                // link has a row index to point at.
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.holderObjectIndex);
                return;
            }

            proxyState.checkValidObject(value);
            // Default-flagged link write, used only during construction.
            row.getTable().setLink(columnInfo.holderObjectIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.holderObjectIndex);
            return;
        }
        proxyState.checkValidObject(value);
        // Normal path: the holder must already be managed in this realm.
        proxyState.getRow$realm().setLink(columnInfo.holderObjectIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    @Override
    public long realmGet$chargerError() {
        proxyState.getRealm$realm().checkIfValid();
        // Returns the stored 64-bit value unchanged.
        return proxyState.getRow$realm().getLong(columnInfo.chargerErrorIndex);
    }

    @Override
    public void realmSet$chargerError(long value) {
        // During construction the value is written only when default values are accepted;
        // otherwise the row keeps its creation-time value.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Writes through the table with the default flag true, as every construction-path
            // setter in this class does.
            row.getTable().setLong(columnInfo.chargerErrorIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Normal path writes straight to the row after the validity check.
        proxyState.getRow$realm().setLong(columnInfo.chargerErrorIndex, value);
    }

    @Override
    public int realmGet$holderOneError() {
        proxyState.getRealm$realm().checkIfValid();
        // Stored as long and cast down to int, like id.
        return (int) proxyState.getRow$realm().getLong(columnInfo.holderOneErrorIndex);
    }

    @Override
    public void realmSet$holderOneError(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The int argument widens to long for storage, so any int round-trips exactly.
            row.getTable().setLong(columnInfo.holderOneErrorIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.holderOneErrorIndex, value);
    }

    @Override
    public int realmGet$holderOneWarning() {
        proxyState.getRealm$realm().checkIfValid();
        // Same int cast as holderOneError.
        return (int) proxyState.getRow$realm().getLong(columnInfo.holderOneWarningIndex);
    }

    @Override
    public void realmSet$holderOneWarning(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Construction-time write with the default flag, skipped when default values are off.
            row.getTable().setLong(columnInfo.holderOneWarningIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.holderOneWarningIndex, value);
    }

    @Override
    public long realmGet$holderOneSystemError() {
        proxyState.getRealm$realm().checkIfValid();
        // Full 64-bit read, with no narrowing.
        return proxyState.getRow$realm().getLong(columnInfo.holderOneSystemErrorIndex);
    }

    @Override
    public void realmSet$holderOneSystemError(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Same construction-path pattern as chargerError.
            row.getTable().setLong(columnInfo.holderOneSystemErrorIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.holderOneSystemErrorIndex, value);
    }

    @Override
    public String realmGet$softwareRevision() {
        proxyState.getRealm$realm().checkIfValid();
        // Can return null because the schema marks this string column as not required.
        return proxyState.getRow$realm().getString(columnInfo.softwareRevisionIndex);
    }

    @Override
    public void realmSet$softwareRevision(String value) {
        // Both branches below treat null as a real value and store a null cell, never an empty
        // string.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // Null during construction becomes a default-flagged null cell.
                row.getTable().setNull(columnInfo.softwareRevisionIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.softwareRevisionIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Normal path: null clears the cell and any other string replaces it.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.softwareRevisionIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.softwareRevisionIndex, value);
        }
    }

    @Override
    public String realmGet$holderSoftwareRevision() {
        proxyState.getRealm$realm().checkIfValid();
        // Nullable like softwareRevision, so null is a possible result.
        return proxyState.getRow$realm().getString(columnInfo.holderSoftwareRevisionIndex);
    }

    @Override
    public void realmSet$holderSoftwareRevision(String value) {
        // Same null handling as realmSet$softwareRevision, for the holderSoftwareRevision column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.holderSoftwareRevisionIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.holderSoftwareRevisionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.holderSoftwareRevisionIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.holderSoftwareRevisionIndex, value);
        }
    }

    @Override
    public long realmGet$creationTimeStamp() {
        proxyState.getRealm$realm().checkIfValid();
        // Stored as a plain 64-bit integer; no time conversion happens here.
        return proxyState.getRow$realm().getLong(columnInfo.creationTimeStampIndex);
    }

    @Override
    public void realmSet$creationTimeStamp(long value) {
        // Construction-path write, dropped when default values are off.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.creationTimeStampIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.creationTimeStampIndex, value);
    }

    @Override
    public boolean realmGet$isSynchronized() {
        proxyState.getRealm$realm().checkIfValid();
        // Required boolean column, so the read never yields null.
        return proxyState.getRow$realm().getBoolean(columnInfo.isSynchronizedIndex);
    }

    @Override
    public void realmSet$isSynchronized(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Construction-path write with the default flag.
            row.getTable().setBoolean(columnInfo.isSynchronizedIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isSynchronizedIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public ProxyState<?> realmGet$proxyState() {
        // Other proxies read this object's row index through the returned state when they link to
        // it, as the link setters in this class do.
        return proxyState;
    }

    /**
     * Declares eleven persisted properties and no computed ones. For addPersistedProperty the
     * three flags are primary key, indexed and required: id is all three, the strings are not
     * required and so nullable, and the other scalars are required. Each link property names its
     * target class.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ErrorObject", 11, 0);
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedLinkProperty("chargerObject", RealmFieldType.OBJECT, "ChargerObject");
        builder.addPersistedLinkProperty("holderObject", RealmFieldType.OBJECT, "HolderObject");
        builder.addPersistedProperty("chargerError", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("holderOneError", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("holderOneWarning", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("holderOneSystemError", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("softwareRevision", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("holderSoftwareRevision", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("creationTimeStamp", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("isSynchronized", RealmFieldType.BOOLEAN, false, false, true);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        // Returns the instance built once at class load.
        return expectedObjectSchemaInfo;
    }

    public static ErrorObjectColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        // Resolves indexes against the given live schema, which may order columns differently from
        // the expected schema.
        return new ErrorObjectColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        // Same internal name as ClassNameHelper and the schema builder.
        return "ErrorObject";
    }

    public static final class ClassNameHelper {
        /**
         * Constant form of the internal table name, the same string used in the schema lookups
         * above.
         */
        public static final String INTERNAL_CLASS_NAME = "ErrorObject";
    }

    @SuppressWarnings("cast")
    public static ErrorObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Holds the link fields this method sets itself, so the proxy constructor does not also
        // apply defaults to them.
        final List<String> excludeFields = new ArrayList<String>(2);
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy obj = null;
        // With update set, an existing row with a matching id is reused and only the keys present
        // in the JSON are written to it.
        if (update) {
            Table table = realm.getTable(ErrorObject.class);
            // Column index of the primary key, taken from the realm's column info.
            long pkColumnIndex = ((ErrorObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorObject.class)).idIndex;
            long rowIndex = Table.NO_MATCH;
            // A missing or null id skips the lookup, leaves NO_MATCH, and falls through to
            // creating a new object.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                // The try/finally clears the thread-local context even if the proxy constructor
                // throws, so no stale row reaches a later proxy.
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(ErrorObject.class), false, Collections.<String> emptyList());
                    obj = new com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is off or no row matched; a new row is created with the id as its
        // primary key.
        if (obj == null) {
            if (json.has("chargerObject")) {
                excludeFields.add("chargerObject");
            }
            if (json.has("holderObject")) {
                excludeFields.add("holderObject");
            }
            // The id key is required for creation even though it may hold null; with no key this
            // throws before any row is created.
            if (!json.has("id")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
            if (json.isNull("id")) {
                // An explicit JSON null passes a null primary key to createObjectInternal.
                obj = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy) realm.createObjectInternal(ErrorObject.class, null, true, excludeFields);
            } else {
                // getInt converts the JSON value and throws JSONException if it cannot.
                obj = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy) realm.createObjectInternal(ErrorObject.class, json.getInt("id"), true, excludeFields);
            }
        }

        // The interface cast reaches the realmSet$ accessors, which on this managed proxy write
        // straight to the row.
        final com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) obj;
        // Keys that are absent leave the field as it was; an explicit null clears the link.
        if (json.has("chargerObject")) {
            if (json.isNull("chargerObject")) {
                objProxy.realmSet$chargerObject(null);
            } else {
                // The nested object is created or updated recursively with the same update flag
                // before it is linked.
                ChargerObject chargerObjectObj = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("chargerObject"), update);
                objProxy.realmSet$chargerObject(chargerObjectObj);
            }
        }
        if (json.has("holderObject")) {
            if (json.isNull("holderObject")) {
                objProxy.realmSet$holderObject(null);
            } else {
                HolderObject holderObjectObj = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("holderObject"), update);
                objProxy.realmSet$holderObject(holderObjectObj);
            }
        }
        // Keys absent from the JSON leave the stored value alone; an explicit null throws because
        // the column is required. Example: {"id":5,"chargerError":3} with update on and a row 5
        // present changes only chargerError.
        if (json.has("chargerError")) {
            if (json.isNull("chargerError")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'chargerError' to null.");
            } else {
                objProxy.realmSet$chargerError((long) json.getLong("chargerError"));
            }
        }
        if (json.has("holderOneError")) {
            if (json.isNull("holderOneError")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'holderOneError' to null.");
            } else {
                // Narrowed to int to match the int accessor.
                objProxy.realmSet$holderOneError((int) json.getInt("holderOneError"));
            }
        }
        if (json.has("holderOneWarning")) {
            if (json.isNull("holderOneWarning")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'holderOneWarning' to null.");
            } else {
                objProxy.realmSet$holderOneWarning((int) json.getInt("holderOneWarning"));
            }
        }
        if (json.has("holderOneSystemError")) {
            if (json.isNull("holderOneSystemError")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'holderOneSystemError' to null.");
            } else {
                objProxy.realmSet$holderOneSystemError((long) json.getLong("holderOneSystemError"));
            }
        }
        // Nullable string: an explicit JSON null stores null rather than throwing.
        if (json.has("softwareRevision")) {
            if (json.isNull("softwareRevision")) {
                objProxy.realmSet$softwareRevision(null);
            } else {
                objProxy.realmSet$softwareRevision((String) json.getString("softwareRevision"));
            }
        }
        if (json.has("holderSoftwareRevision")) {
            if (json.isNull("holderSoftwareRevision")) {
                objProxy.realmSet$holderSoftwareRevision(null);
            } else {
                objProxy.realmSet$holderSoftwareRevision((String) json.getString("holderSoftwareRevision"));
            }
        }
        // Required column, so a null here throws like the other non-string scalars.
        if (json.has("creationTimeStamp")) {
            if (json.isNull("creationTimeStamp")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'creationTimeStamp' to null.");
            } else {
                objProxy.realmSet$creationTimeStamp((long) json.getLong("creationTimeStamp"));
            }
        }
        // getBoolean throws JSONException if the value is not a boolean.
        if (json.has("isSynchronized")) {
            if (json.isNull("isSynchronized")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isSynchronized' to null.");
            } else {
                objProxy.realmSet$isSynchronized((boolean) json.getBoolean("isSynchronized"));
            }
        }
        // Returns the managed proxy, either for the reused row or for the new one.
        return obj;
    }

    /**
     * Reads one JSON object field by field into a plain unmanaged ErrorObject, then copies it into
     * the realm. Unknown keys are skipped. Example: {"id":7,"extra":1,"isSynchronized":true} skips
     * extra, sets id 7 and isSynchronized, and then creates the row.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static ErrorObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Records whether an id arrived, since the key may come at any position in the object.
        boolean jsonHasPrimaryKey = false;
        final ErrorObject obj = new ErrorObject();
        // obj is a plain ErrorObject, so these setters go to its own fields, not to this proxy's
        // row; the id setter therefore does not throw.
        final com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) obj;
        // Consumes the opening brace; endObject after the loop consumes the closing one.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // The id must be a non-null number; a JSON null throws after the value is skipped.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$id((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("chargerObject")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$chargerObject(null);
                } else {
                    // The nested object is read from the same reader, which leaves it positioned
                    // after that object.
                    ChargerObject chargerObjectObj = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$chargerObject(chargerObjectObj);
                }
            } else if (name.equals("holderObject")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$holderObject(null);
                } else {
                    HolderObject holderObjectObj = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$holderObject(holderObjectObj);
                }
            } else if (name.equals("chargerError")) {
                // Every required scalar follows the same rule: read when non-null, otherwise skip
                // and throw.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$chargerError((long) reader.nextLong());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'chargerError' to null.");
                }
            } else if (name.equals("holderOneError")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$holderOneError((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'holderOneError' to null.");
                }
            } else if (name.equals("holderOneWarning")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$holderOneWarning((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'holderOneWarning' to null.");
                }
            } else if (name.equals("holderOneSystemError")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$holderOneSystemError((long) reader.nextLong());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'holderOneSystemError' to null.");
                }
            } else if (name.equals("softwareRevision")) {
                // Nullable strings accept an explicit null and store null.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$softwareRevision((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$softwareRevision(null);
                }
            } else if (name.equals("holderSoftwareRevision")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$holderSoftwareRevision((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$holderSoftwareRevision(null);
                }
            } else if (name.equals("creationTimeStamp")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$creationTimeStamp((long) reader.nextLong());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'creationTimeStamp' to null.");
                }
            } else if (name.equals("isSynchronized")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isSynchronized((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isSynchronized' to null.");
                }
            } else {
                // Unknown keys are skipped, including any nested structure they hold, so import
                // continues.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object is read, so a missing id fails even if every other
        // field parsed.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // All parsing finished before this point, so an exception above creates no row.
        return realm.copyToRealm(obj);
    }

    // Wraps an existing row in a new proxy through the shared object context.
    private static com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Uses the current thread's context, the same one the proxy reads during construction.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(ErrorObject.class), false, Collections.<String>emptyList());
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy obj = new com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy();
        // Cleared right after construction so the next proxy built on this thread does not pick up
        // this row.
        objectContext.clear();
        return obj;
    }

    /**
     * Returns an object managed by this realm for the given one. An object already in a realm at
     * the same path comes back unchanged; a cached object returns its earlier copy. With update
     * on, a row with the same id is updated in place, otherwise a new row is copied. Example:
     * update on and id 42 present gives update; id 42 absent gives copy, still with update passed
     * to links.
     */
    public static ErrorObject copyOrUpdate(Realm realm, ErrorObjectColumnInfo columnInfo, ErrorObject object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy existingRealmObjectProxy = (RealmObjectProxy) object;
            if (existingRealmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = existingRealmObjectProxy.realmGet$proxyState().getRealm$realm();
                // Objects from a realm on another thread are rejected before any copying starts.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same path and same thread means the object already lives in this realm, so no
                // copy is made.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed copies for one copy pass, so an object
        // reached twice, or through a cycle, is copied once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ErrorObject) cachedRealmObject;
        }

        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ErrorObject.class);
            long pkColumnIndex = columnInfo.idIndex;
            // The cast reads the id from any ErrorObject, managed or not, for the primary-key
            // lookup.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) object).realmGet$id());
            if (rowIndex == Table.NO_MATCH) {
                // No matching row, so the call falls back to creating a new one.
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy();
                    // Cached before update runs, so links that lead back to this object resolve to
                    // the same proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // canUpdate is true only when update was requested and a matching row was found.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static ErrorObject copy(Realm realm, ErrorObjectColumnInfo columnInfo, ErrorObject newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A source already copied in this pass returns its earlier copy.
        RealmObjectProxy realmObjectProxy = cache.get(newObject);
        if (realmObjectProxy != null) {
            return (ErrorObject) realmObjectProxy;
        }

        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface realmObjectSource = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) newObject;

        Table table = realm.getTable(ErrorObject.class);
        // The builder collects column values and applies the given import flags when it writes the
        // row.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$id());
        // Scalars and strings go into the builder so the row is created with all of them in one
        // step; null strings are handed to the builder as they are.
        builder.addInteger(columnInfo.chargerErrorIndex, realmObjectSource.realmGet$chargerError());
        builder.addInteger(columnInfo.holderOneErrorIndex, realmObjectSource.realmGet$holderOneError());
        builder.addInteger(columnInfo.holderOneWarningIndex, realmObjectSource.realmGet$holderOneWarning());
        builder.addInteger(columnInfo.holderOneSystemErrorIndex, realmObjectSource.realmGet$holderOneSystemError());
        builder.addString(columnInfo.softwareRevisionIndex, realmObjectSource.realmGet$softwareRevision());
        builder.addString(columnInfo.holderSoftwareRevisionIndex, realmObjectSource.realmGet$holderSoftwareRevision());
        builder.addInteger(columnInfo.creationTimeStampIndex, realmObjectSource.realmGet$creationTimeStamp());
        builder.addBoolean(columnInfo.isSynchronizedIndex, realmObjectSource.realmGet$isSynchronized());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // The new proxy wraps the created row; since its construction is finished, link setters
        // below take the normal path.
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        // Cached before links are resolved, so a link cycle back to this source finds this copy
        // instead of recursing.
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        ChargerObject chargerObjectObj = realmObjectSource.realmGet$chargerObject();
        // A null source link leaves the copy unlinked.
        if (chargerObjectObj == null) {
            realmObjectCopy.realmSet$chargerObject(null);
        } else {
            // A target already copied in this pass is reused instead of copied again.
            ChargerObject cachechargerObject = (ChargerObject) cache.get(chargerObjectObj);
            if (cachechargerObject != null) {
                realmObjectCopy.realmSet$chargerObject(cachechargerObject);
            } else {
                com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.ChargerObjectColumnInfo columnInfoChargerObject = (com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.ChargerObjectColumnInfo) realm.getSchema().getColumnInfo(ChargerObject.class);
                // Otherwise the ChargerObject proxy copies or updates the target, with the same
                // update flag and cache, and the managed result is linked.
                realmObjectCopy.realmSet$chargerObject(com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.copyOrUpdate(realm, columnInfoChargerObject, chargerObjectObj, update, cache, flags));
            }
        }

        // Same three cases for the holder link: null, cached, or copied recursively.
        HolderObject holderObjectObj = realmObjectSource.realmGet$holderObject();
        if (holderObjectObj == null) {
            realmObjectCopy.realmSet$holderObject(null);
        } else {
            HolderObject cacheholderObject = (HolderObject) cache.get(holderObjectObj);
            if (cacheholderObject != null) {
                realmObjectCopy.realmSet$holderObject(cacheholderObject);
            } else {
                com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.HolderObjectColumnInfo columnInfoHolderObject = (com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.HolderObjectColumnInfo) realm.getSchema().getColumnInfo(HolderObject.class);
                // The holder target is copied or updated with the shared cache before it is
                // linked.
                realmObjectCopy.realmSet$holderObject(com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.copyOrUpdate(realm, columnInfoHolderObject, holderObjectObj, update, cache, flags));
            }
        }

        // The result is the managed copy, not the source.
        return realmObjectCopy;
    }

    /**
     * Writes the object into a new row through native table calls and returns its row index. An
     * object already in this realm returns its own index; an existing row with the same id throws.
     * Example: inserting two separate objects that both have id 3 fails on the second. Null links
     * and null strings are not written, so those columns keep the new row's defaults.
     */
    public static long insert(Realm realm, ErrorObject object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            // Same realm path means the object already has a row here, so nothing is written.
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return objectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(ErrorObject.class);
        // The raw table pointer lets the static native setters below write without going through
        // Row objects.
        long tableNativePtr = table.getNativePtr();
        ErrorObjectColumnInfo columnInfo = (ErrorObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface objectSource = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface)object;
        Integer primaryKeyValue = objectSource.realmGet$id();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, objectSource.realmGet$id());
        }
        if (rowIndex == Table.NO_MATCH) {
            // Creates the row with its primary key already set; the remaining fields are written
            // afterwards.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objectSource.realmGet$id());
        } else {
            // Throws for an id already present; insert never overwrites.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Cached before the links are written, so a link back to this object resolves to this row
        // index instead of a second insert.
        cache.put(object, rowIndex);

        ChargerObject chargerObjectObj = objectSource.realmGet$chargerObject();
        if (chargerObjectObj != null) {
            // Linked objects already inserted in this pass reuse their row index; others are
            // inserted recursively first.
            Long cacheChargerObject = cache.get(chargerObjectObj);
            if (cacheChargerObject == null) {
                cacheChargerObject = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.insert(realm, chargerObjectObj, cache);
            }
            // Links this row to the target row index, with the default flag false.
            Table.nativeSetLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex, cacheChargerObject, false);
        }

        HolderObject holderObjectObj = objectSource.realmGet$holderObject();
        if (holderObjectObj != null) {
            Long cacheHolderObject = cache.get(holderObjectObj);
            if (cacheHolderObject == null) {
                cacheHolderObject = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.insert(realm, holderObjectObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex, cacheHolderObject, false);
        }
        // Scalars are written after the links; all are required columns, so each is always
        // written.
        Table.nativeSetLong(tableNativePtr, columnInfo.chargerErrorIndex, rowIndex, objectSource.realmGet$chargerError(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.holderOneErrorIndex, rowIndex, objectSource.realmGet$holderOneError(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.holderOneWarningIndex, rowIndex, objectSource.realmGet$holderOneWarning(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.holderOneSystemErrorIndex, rowIndex, objectSource.realmGet$holderOneSystemError(), false);
        // A null string is skipped, leaving the cell as created.
        String realmGet$softwareRevision = objectSource.realmGet$softwareRevision();
        if (realmGet$softwareRevision != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
        }
        String realmGet$holderSoftwareRevision = objectSource.realmGet$holderSoftwareRevision();
        if (realmGet$holderSoftwareRevision != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, realmGet$holderSoftwareRevision, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.creationTimeStampIndex, rowIndex, objectSource.realmGet$creationTimeStamp(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isSynchronizedIndex, rowIndex, objectSource.realmGet$isSynchronized(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert: the same table, pointer and column info serve every object. Objects
     * already in the cache are skipped, which also skips repeats of the same instance. Objects
     * already in this realm are recorded with their own row index. Any duplicate id throws partway
     * through the batch.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(ErrorObject.class);
        long tableNativePtr = table.getNativePtr();
        ErrorObjectColumnInfo columnInfo = (ErrorObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        ErrorObject object = null;
        while (objects.hasNext()) {
            object = (ErrorObject) objects.next();
            // Membership is checked before any work, so an object inserted earlier, including as a
            // link target, is not written twice.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                    if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // A managed object from this realm is cached with its existing index and
                        // left unchanged.
                        cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface objectSource = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) object;
                Integer primaryKeyValue = objectSource.realmGet$id();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, objectSource.realmGet$id());
                }
                if (rowIndex == Table.NO_MATCH) {
                    // New row created with its primary key, as in the single-object insert.
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objectSource.realmGet$id());
                } else {
                    // A duplicate id stops the whole batch here.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Cached before links for the same cycle reason as the single-object insert.
                cache.put(object, rowIndex);

                ChargerObject chargerObjectObj = objectSource.realmGet$chargerObject();
                if (chargerObjectObj != null) {
                    Long cacheChargerObject = cache.get(chargerObjectObj);
                    if (cacheChargerObject == null) {
                        // Unseen targets are inserted recursively with the shared cache and their
                        // index returned.
                        cacheChargerObject = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.insert(realm, chargerObjectObj, cache);
                    }
                    // Links through the Table object to the target's row index.
                    table.setLink(columnInfo.chargerObjectIndex, rowIndex, cacheChargerObject, false);
                }

                HolderObject holderObjectObj = objectSource.realmGet$holderObject();
                if (holderObjectObj != null) {
                    Long cacheHolderObject = cache.get(holderObjectObj);
                    if (cacheHolderObject == null) {
                        cacheHolderObject = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.insert(realm, holderObjectObj, cache);
                    }
                    table.setLink(columnInfo.holderObjectIndex, rowIndex, cacheHolderObject, false);
                }
                // Same scalar writes as the single-object insert.
                Table.nativeSetLong(tableNativePtr, columnInfo.chargerErrorIndex, rowIndex, objectSource.realmGet$chargerError(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.holderOneErrorIndex, rowIndex, objectSource.realmGet$holderOneError(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.holderOneWarningIndex, rowIndex, objectSource.realmGet$holderOneWarning(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.holderOneSystemErrorIndex, rowIndex, objectSource.realmGet$holderOneSystemError(), false);
                // Null strings are skipped, as in insert.
                String realmGet$softwareRevision = objectSource.realmGet$softwareRevision();
                if (realmGet$softwareRevision != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
                }
                String realmGet$holderSoftwareRevision = objectSource.realmGet$holderSoftwareRevision();
                if (realmGet$holderSoftwareRevision != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, realmGet$holderSoftwareRevision, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.creationTimeStampIndex, rowIndex, objectSource.realmGet$creationTimeStamp(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isSynchronizedIndex, rowIndex, objectSource.realmGet$isSynchronized(), false);
            }
        }
    }

    /**
     * Like insert, but an existing row with the same id is reused instead of throwing, and every
     * column is written, nulls included, so the row ends up matching the object. Example: row 9
     * holds softwareRevision "x" and the object has id 9 with a null revision; here the cell
     * becomes null, while insert would throw on the duplicate.
     */
    public static long insertOrUpdate(Realm realm, ErrorObject object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            // An object already in this realm returns its index without being rewritten.
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return objectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(ErrorObject.class);
        long tableNativePtr = table.getNativePtr();
        ErrorObjectColumnInfo columnInfo = (ErrorObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface objectSource = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface)object;
        long rowIndex = Table.NO_MATCH;
        if (Integer.valueOf(objectSource.realmGet$id()) != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, objectSource.realmGet$id());
        }
        // A new row is created only when no row has this id; otherwise the found row is
        // overwritten below.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objectSource.realmGet$id());
        }
        // Cached before links so cycles resolve to this row.
        cache.put(object, rowIndex);

        ChargerObject chargerObjectObj = objectSource.realmGet$chargerObject();
        if (chargerObjectObj != null) {
            Long cacheChargerObject = cache.get(chargerObjectObj);
            if (cacheChargerObject == null) {
                // Targets are also written with insertOrUpdate, so an existing target row is
                // updated rather than rejected.
                cacheChargerObject = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.insertOrUpdate(realm, chargerObjectObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex, cacheChargerObject, false);
        } else {
            // A null link clears any link the reused row held before.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex);
        }

        HolderObject holderObjectObj = objectSource.realmGet$holderObject();
        if (holderObjectObj != null) {
            Long cacheHolderObject = cache.get(holderObjectObj);
            if (cacheHolderObject == null) {
                cacheHolderObject = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.insertOrUpdate(realm, holderObjectObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex, cacheHolderObject, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.chargerErrorIndex, rowIndex, objectSource.realmGet$chargerError(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.holderOneErrorIndex, rowIndex, objectSource.realmGet$holderOneError(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.holderOneWarningIndex, rowIndex, objectSource.realmGet$holderOneWarning(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.holderOneSystemErrorIndex, rowIndex, objectSource.realmGet$holderOneSystemError(), false);
        String realmGet$softwareRevision = objectSource.realmGet$softwareRevision();
        if (realmGet$softwareRevision != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
        } else {
            // A null string is written as null, so an old value on a reused row does not survive.
            Table.nativeSetNull(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, false);
        }
        String realmGet$holderSoftwareRevision = objectSource.realmGet$holderSoftwareRevision();
        if (realmGet$holderSoftwareRevision != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, realmGet$holderSoftwareRevision, false);
        } else {
            // Same null overwrite for holderSoftwareRevision.
            Table.nativeSetNull(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.creationTimeStampIndex, rowIndex, objectSource.realmGet$creationTimeStamp(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isSynchronizedIndex, rowIndex, objectSource.realmGet$isSynchronized(), false);
        // Returns the index of the row, found or new.
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: each new object updates the row with its id, or creates one.
     * Cached objects are skipped, and objects already in this realm are only recorded. Because
     * rows are overwritten, two objects with the same id in one batch leave the values of the
     * later one.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(ErrorObject.class);
        long tableNativePtr = table.getNativePtr();
        ErrorObjectColumnInfo columnInfo = (ErrorObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        ErrorObject object = null;
        while (objects.hasNext()) {
            object = (ErrorObject) objects.next();
            // Skips instances already written in this pass, including those written as link
            // targets.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                    if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // Managed objects from this realm are recorded with their current index
                        // and not rewritten.
                        cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface objectSource = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) object;
                long rowIndex = Table.NO_MATCH;
                if (Integer.valueOf(objectSource.realmGet$id()) != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, objectSource.realmGet$id());
                }
                if (rowIndex == Table.NO_MATCH) {
                    // Creates the row only when the id is not found.
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objectSource.realmGet$id());
                }
                cache.put(object, rowIndex);

                ChargerObject chargerObjectObj = objectSource.realmGet$chargerObject();
                if (chargerObjectObj != null) {
                    Long cacheChargerObject = cache.get(chargerObjectObj);
                    if (cacheChargerObject == null) {
                        // Targets go through insertOrUpdate with the shared cache.
                        cacheChargerObject = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.insertOrUpdate(realm, chargerObjectObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex, cacheChargerObject, false);
                } else {
                    // No link in the object means the stored link is cleared.
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex);
                }

                HolderObject holderObjectObj = objectSource.realmGet$holderObject();
                if (holderObjectObj != null) {
                    Long cacheHolderObject = cache.get(holderObjectObj);
                    if (cacheHolderObject == null) {
                        cacheHolderObject = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.insertOrUpdate(realm, holderObjectObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex, cacheHolderObject, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.chargerErrorIndex, rowIndex, objectSource.realmGet$chargerError(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.holderOneErrorIndex, rowIndex, objectSource.realmGet$holderOneError(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.holderOneWarningIndex, rowIndex, objectSource.realmGet$holderOneWarning(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.holderOneSystemErrorIndex, rowIndex, objectSource.realmGet$holderOneSystemError(), false);
                String realmGet$softwareRevision = objectSource.realmGet$softwareRevision();
                if (realmGet$softwareRevision != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
                } else {
                    // Nulls are written explicitly so the stored row matches the object exactly.
                    Table.nativeSetNull(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, false);
                }
                String realmGet$holderSoftwareRevision = objectSource.realmGet$holderSoftwareRevision();
                if (realmGet$holderSoftwareRevision != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, realmGet$holderSoftwareRevision, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.creationTimeStampIndex, rowIndex, objectSource.realmGet$creationTimeStamp(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isSynchronizedIndex, rowIndex, objectSource.realmGet$isSynchronized(), false);
            }
        }
    }

    /**
     * Builds an unmanaged copy whose links are followed until currentDepth exceeds maxDepth;
     * deeper links become null. The cache holds, per managed object, its copy and the lowest depth
     * it was reached at. Example: maxDepth 1 copies this object at depth 0 and its charger and
     * holder at depth 1, but their own links at depth 2 are null.
     */
    public static ErrorObject createDetachedCopy(ErrorObject realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // A null source, or one past the depth limit, gives null, which becomes a null link in the
        // parent copy.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ErrorObject unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new ErrorObject();
            // Cached before the fields are filled, so a cycle back to this object returns the
            // partly filled copy instead of recursing.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already copied at the same or a shallower depth, so its links went at least as
                // deep as they could now.
                return (ErrorObject) cachedObject.object;
            }
            // First reached deeper, now shallower: the same instance is refilled so its links get
            // the larger remaining depth budget.
            unmanagedObject = (ErrorObject) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface unmanagedCopy = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) unmanagedObject;
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface realmSource = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) realmObject;
        // unmanagedCopy is a plain ErrorObject, so setting id here does not hit the proxy's
        // primary-key guard.
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());

        // Deep copy of chargerObject
        unmanagedCopy.realmSet$chargerObject(com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.createDetachedCopy(realmSource.realmGet$chargerObject(), currentDepth + 1, maxDepth, cache));

        // Deep copy of holderObject
        unmanagedCopy.realmSet$holderObject(com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.createDetachedCopy(realmSource.realmGet$holderObject(), currentDepth + 1, maxDepth, cache));
        // Scalars and strings are copied at every depth; only links depend on the depth limit.
        unmanagedCopy.realmSet$chargerError(realmSource.realmGet$chargerError());
        unmanagedCopy.realmSet$holderOneError(realmSource.realmGet$holderOneError());
        unmanagedCopy.realmSet$holderOneWarning(realmSource.realmGet$holderOneWarning());
        unmanagedCopy.realmSet$holderOneSystemError(realmSource.realmGet$holderOneSystemError());
        unmanagedCopy.realmSet$softwareRevision(realmSource.realmGet$softwareRevision());
        unmanagedCopy.realmSet$holderSoftwareRevision(realmSource.realmGet$holderSoftwareRevision());
        unmanagedCopy.realmSet$creationTimeStamp(realmSource.realmGet$creationTimeStamp());
        unmanagedCopy.realmSet$isSynchronized(realmSource.realmGet$isSynchronized());

        // The copy is unmanaged and no longer tied to the realm.
        return unmanagedObject;
    }

    /**
     * Overwrites an existing managed row with every field of newObject and returns the given
     * managed proxy, which then shows the new values. Null links and strings are written as nulls,
     * not skipped. Linked targets are resolved through the cache or through copyOrUpdate with
     * update forced on.
     */
    static ErrorObject update(Realm realm, ErrorObjectColumnInfo columnInfo, ErrorObject realmObject, ErrorObject newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface realmObjectTarget = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) realmObject;
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface realmObjectSource = (com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface) newObject;
        Table table = realm.getTable(ErrorObject.class);
        // A fresh builder for this row, with the same import flags as the surrounding copy.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // The id equals the found row's id, since copyOrUpdate looked the row up by this value.
        builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$id());

        ChargerObject chargerObjectObj = realmObjectSource.realmGet$chargerObject();
        if (chargerObjectObj == null) {
            // A null link is written as null, clearing any link the row held.
            builder.addNull(columnInfo.chargerObjectIndex);
        } else {
            ChargerObject cachechargerObject = (ChargerObject) cache.get(chargerObjectObj);
            if (cachechargerObject != null) {
                // A target already handled in this pass is linked directly.
                builder.addObject(columnInfo.chargerObjectIndex, cachechargerObject);
            } else {
                // Update is passed as true regardless, so an existing ChargerObject row with the
                // same key is updated rather than duplicated.
                builder.addObject(columnInfo.chargerObjectIndex, com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.copyOrUpdate(realm, (com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.ChargerObjectColumnInfo) realm.getSchema().getColumnInfo(ChargerObject.class), chargerObjectObj, true, cache, flags));
            }
        }

        HolderObject holderObjectObj = realmObjectSource.realmGet$holderObject();
        if (holderObjectObj == null) {
            builder.addNull(columnInfo.holderObjectIndex);
        } else {
            HolderObject cacheholderObject = (HolderObject) cache.get(holderObjectObj);
            if (cacheholderObject != null) {
                builder.addObject(columnInfo.holderObjectIndex, cacheholderObject);
            } else {
                // Same forced update for the holder target.
                builder.addObject(columnInfo.holderObjectIndex, com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.copyOrUpdate(realm, (com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.HolderObjectColumnInfo) realm.getSchema().getColumnInfo(HolderObject.class), holderObjectObj, true, cache, flags));
            }
        }
        // Every scalar is added, so columns that also exist in newObject's defaults overwrite the
        // stored values.
        builder.addInteger(columnInfo.chargerErrorIndex, realmObjectSource.realmGet$chargerError());
        builder.addInteger(columnInfo.holderOneErrorIndex, realmObjectSource.realmGet$holderOneError());
        builder.addInteger(columnInfo.holderOneWarningIndex, realmObjectSource.realmGet$holderOneWarning());
        builder.addInteger(columnInfo.holderOneSystemErrorIndex, realmObjectSource.realmGet$holderOneSystemError());
        builder.addString(columnInfo.softwareRevisionIndex, realmObjectSource.realmGet$softwareRevision());
        builder.addString(columnInfo.holderSoftwareRevisionIndex, realmObjectSource.realmGet$holderSoftwareRevision());
        builder.addInteger(columnInfo.creationTimeStampIndex, realmObjectSource.realmGet$creationTimeStamp());
        builder.addBoolean(columnInfo.isSynchronizedIndex, realmObjectSource.realmGet$isSynchronized());

        // Writes the collected values onto the existing row instead of creating a new one.
        builder.updateExistingObject();
        // Returns the proxy that was passed in, not newObject.
        return realmObject;
    }

}

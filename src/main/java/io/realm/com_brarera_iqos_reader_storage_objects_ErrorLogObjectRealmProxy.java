/*
 * Binds the ErrorLogObject model to a row of the Realm table of the same name and moves its
 * fourteen persisted values between Java objects, JSON input and that table. A proxy instance
 * reads and writes its row through column indices held in ErrorLogObjectColumnInfo, which are
 * resolved by property name from the live schema. The object that holds them, and the row itself,
 * come from the thread's BaseRealm.objectContext, which callers fill just before constructing a
 * proxy and clear right after. Static helpers cover the other paths: copyOrUpdate, copy and update
 * go through OsObjectBuilder; insert and insertOrUpdate write cells directly with native Table
 * calls; the JSON factories parse input; createDetachedCopy turns a row back into an unmanaged
 * object. Every path uses the integer primary key id to decide whether to reuse an existing row or
 * create a new one.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.brarera.iqos.reader.storage.objects.ErrorLogObject;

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

public class com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy extends ErrorLogObject
    implements RealmObjectProxy, com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface {

    /**
     * Holds one table column index for each persisted property, looked up by property name in the
     * schema, so accessors and bulk writers never rely on a fixed column order. Every accessor and
     * every static writer in this class reads these fields, so a property added to the model needs
     * a field here, a lookup in the schema constructor and a line in copy.
     */
    static final class ErrorLogObjectColumnInfo extends ColumnInfo {
        long idIndex;
        long isDismissedIndex;
        long isCriticalIndex;
        long chargerSerialNumberIndex;
        long errorDescriptionKeyIndex;
        long softwareRevisionIndex;
        long isViewedIndex;
        long creationTimeStampIndex;
        long holderDeviceNumberIndex;
        long isHolderErrorIndex;
        long errorGroupCodeIndex;
        long reactionTypeIndex;
        long errorKeyIndex;
        long qureDrIndex;
        /**
         * Highest column index in the table schema, not a property. copy and update pass it to
         * OsObjectBuilder so the builder can size its value buffer for every column of the row.
         */
        long maxColumnIndexValue;

        /**
         * The 14 passed to super must equal the number of addColumnDetails calls that follow; each
         * call returns the index of the named column in the ErrorLogObject schema, and the Java
         * name and the internal name are the same for every property.
         */
        ErrorLogObjectColumnInfo(OsSchemaInfo schemaInfo) {
            super(14);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ErrorLogObject");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.isDismissedIndex = addColumnDetails("isDismissed", "isDismissed", objectSchemaInfo);
            this.isCriticalIndex = addColumnDetails("isCritical", "isCritical", objectSchemaInfo);
            this.chargerSerialNumberIndex = addColumnDetails("chargerSerialNumber", "chargerSerialNumber", objectSchemaInfo);
            this.errorDescriptionKeyIndex = addColumnDetails("errorDescriptionKey", "errorDescriptionKey", objectSchemaInfo);
            this.softwareRevisionIndex = addColumnDetails("softwareRevision", "softwareRevision", objectSchemaInfo);
            this.isViewedIndex = addColumnDetails("isViewed", "isViewed", objectSchemaInfo);
            this.creationTimeStampIndex = addColumnDetails("creationTimeStamp", "creationTimeStamp", objectSchemaInfo);
            this.holderDeviceNumberIndex = addColumnDetails("holderDeviceNumber", "holderDeviceNumber", objectSchemaInfo);
            this.isHolderErrorIndex = addColumnDetails("isHolderError", "isHolderError", objectSchemaInfo);
            this.errorGroupCodeIndex = addColumnDetails("errorGroupCode", "errorGroupCode", objectSchemaInfo);
            this.reactionTypeIndex = addColumnDetails("reactionType", "reactionType", objectSchemaInfo);
            this.errorKeyIndex = addColumnDetails("errorKey", "errorKey", objectSchemaInfo);
            this.qureDrIndex = addColumnDetails("qureDr", "qureDr", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor used by copy(boolean); super records the mutable flag, and the
         * field-by-field copy fills in every index so the new object points at the same columns as
         * src.
         */
        ErrorLogObjectColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ErrorLogObjectColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ErrorLogObjectColumnInfo src = (ErrorLogObjectColumnInfo) rawSrc;
            final ErrorLogObjectColumnInfo dst = (ErrorLogObjectColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.isDismissedIndex = src.isDismissedIndex;
            dst.isCriticalIndex = src.isCriticalIndex;
            dst.chargerSerialNumberIndex = src.chargerSerialNumberIndex;
            dst.errorDescriptionKeyIndex = src.errorDescriptionKeyIndex;
            dst.softwareRevisionIndex = src.softwareRevisionIndex;
            dst.isViewedIndex = src.isViewedIndex;
            dst.creationTimeStampIndex = src.creationTimeStampIndex;
            dst.holderDeviceNumberIndex = src.holderDeviceNumberIndex;
            dst.isHolderErrorIndex = src.isHolderErrorIndex;
            dst.errorGroupCodeIndex = src.errorGroupCodeIndex;
            dst.reactionTypeIndex = src.reactionTypeIndex;
            dst.errorKeyIndex = src.errorKeyIndex;
            dst.qureDrIndex = src.qureDrIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads; it describes the table layout the model expects and is
     * returned as is by getExpectedObjectSchemaInfo on every call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Null until realm$injectObjectContext fills it from the thread's object context; every
     * accessor dereferences it without a null check.
     */
    private ErrorLogObjectColumnInfo columnInfo;
    /**
     * Holds the Realm instance, the bound row, the default-value flag and the excluded fields for
     * this proxy, as copied from the thread's object context; it stays null until
     * realm$injectObjectContext runs, and equals and hashCode read it too.
     */
    private ProxyState<ErrorLogObject> proxyState;

    /**
     * Marks construction as done, so from now on every setter takes its normal path: it checks the
     * Realm and writes straight to the row, instead of being skipped or stored as a default value.
     */
    com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ErrorLogObjectColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ErrorLogObject>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public int realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    /**
     * While the proxy is still being built the call is ignored, because the row was created with
     * its key already set; after that, any attempt to change id fails with RealmException, even
     * when the new value equals the current one.
     */
    public void realmSet$id(int value) {
        if (proxyState.isUnderConstruction()) {
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * Reads the required boolean column straight from the bound row after checking that the Realm
     * instance is valid; no value is cached in the proxy.
     */
    public boolean realmGet$isDismissed() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isDismissedIndex);
    }

    /**
     * Setter pattern shared by every non-key field. During construction the value is written only
     * when the context allows default values, through Table.setBoolean with the last argument true
     * to mark it as a default. Otherwise the Realm is checked and the row is written directly.
     */
    public void realmSet$isDismissed(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isDismissedIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.isDismissedIndex, value);
        }
    }

    /**
     * Reads the required boolean column from the row; like every getter here, it fails through
     * checkIfValid if the Realm is no longer usable.
     */
    public boolean realmGet$isCritical() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isCriticalIndex);
    }

    /**
     * Same two-path logic as the isDismissed setter, aimed at the isCritical column; during
     * construction a value is silently dropped when default values are not accepted.
     */
    public void realmSet$isCritical(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isCriticalIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.isCriticalIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$chargerSerialNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.chargerSerialNumberIndex);
    }

    /**
     * String setter pattern: a null value is written with setNull and anything else with
     * setString, in both the construction path (marked as a default) and the normal path, because
     * the schema declares the column optional.
     */
    public void realmSet$chargerSerialNumber(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.chargerSerialNumberIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.chargerSerialNumberIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.chargerSerialNumberIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.chargerSerialNumberIndex, value);
            }
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$errorDescriptionKey() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.errorDescriptionKeyIndex);
    }

    /**
     * Same null-aware, two-path logic as the chargerSerialNumber setter, targeting the
     * errorDescriptionKey column.
     */
    public void realmSet$errorDescriptionKey(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.errorDescriptionKeyIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.errorDescriptionKeyIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.errorDescriptionKeyIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.errorDescriptionKeyIndex, value);
            }
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$softwareRevision() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.softwareRevisionIndex);
    }

    /**
     * Same null-aware, two-path logic as the other string setters, targeting the softwareRevision
     * column.
     */
    public void realmSet$softwareRevision(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.softwareRevisionIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.softwareRevisionIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.softwareRevisionIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.softwareRevisionIndex, value);
            }
        }
    }

    /**
     * Reads the required isViewed boolean column from the bound row.
     */
    public boolean realmGet$isViewed() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isViewedIndex);
    }

    /**
     * Boolean setter for isViewed; outside construction it checks the Realm first, so writing on a
     * closed or invalid instance fails before the row is touched.
     */
    public void realmSet$isViewed(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isViewedIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.isViewedIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public long realmGet$creationTimeStamp() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.creationTimeStampIndex);
    }

    /**
     * Writes the long directly; during construction it is stored as a default value only when the
     * context accepts default values.
     */
    public void realmSet$creationTimeStamp(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.creationTimeStampIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.creationTimeStampIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public long realmGet$holderDeviceNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.holderDeviceNumberIndex);
    }

    /**
     * Same two-path setter as creationTimeStamp, aimed at the holderDeviceNumber column.
     */
    public void realmSet$holderDeviceNumber(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.holderDeviceNumberIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.holderDeviceNumberIndex, value);
        }
    }

    /**
     * Reads the required isHolderError boolean column from the row.
     */
    public boolean realmGet$isHolderError() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isHolderErrorIndex);
    }

    /**
     * Boolean setter for isHolderError, following the shared construction and default-value rules.
     */
    public void realmSet$isHolderError(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isHolderErrorIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.isHolderErrorIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$errorGroupCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.errorGroupCodeIndex);
    }

    /**
     * Null-aware string setter for errorGroupCode, following the shared construction rules.
     */
    public void realmSet$errorGroupCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.errorGroupCodeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.errorGroupCodeIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.errorGroupCodeIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.errorGroupCodeIndex, value);
            }
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$reactionType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.reactionTypeIndex);
    }

    /**
     * Null-aware string setter for reactionType, following the shared construction rules.
     */
    public void realmSet$reactionType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.reactionTypeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.reactionTypeIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.reactionTypeIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.reactionTypeIndex, value);
            }
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$errorKey() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.errorKeyIndex);
    }

    /**
     * Null-aware string setter for errorKey, following the shared construction rules.
     */
    public void realmSet$errorKey(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.errorKeyIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.errorKeyIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.errorKeyIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.errorKeyIndex, value);
            }
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$qureDr() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.qureDrIndex);
    }

    /**
     * Null-aware string setter for qureDr, following the shared construction rules.
     */
    public void realmSet$qureDr(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.qureDrIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.qureDrIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.qureDrIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.qureDrIndex, value);
            }
        }
    }

    /**
     * The builder is given the class name, 14 persisted properties and 0 computed ones. In each
     * addPersistedProperty call the three flags are primary key, indexed and required. So id is
     * the indexed, required primary key; creationTimeStamp is indexed and required; the other
     * booleans and longs are required; and every string is optional. These flags match the null
     * rules the JSON readers enforce.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ErrorLogObject", 14, 0);
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedProperty("isDismissed", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("isCritical", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("chargerSerialNumber", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("errorDescriptionKey", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("softwareRevision", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("isViewed", RealmFieldType.BOOLEAN, false, false, true);
        // Only creationTimeStamp carries an index besides the primary key, which speeds up queries
        // on it but adds index upkeep on every write to that column.
        builder.addPersistedProperty("creationTimeStamp", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("holderDeviceNumber", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("isHolderError", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("errorGroupCode", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("reactionType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("errorKey", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("qureDr", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the single schema object built when the class loaded; each call gets the same
     * instance.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds column indices against the given live schema, which must contain an ErrorLogObject
     * class with the properties named in ErrorLogObjectColumnInfo.
     */
    public static ErrorLogObjectColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ErrorLogObjectColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "ErrorLogObject";
    }

    /**
     * Internal table name for the model, the same text used for schema lookups throughout this
     * class.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "ErrorLogObject";
    }

    @SuppressWarnings("cast")
    public static ErrorLogObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The exclusion list is empty, so the create call below applies no field exclusions.
        final List<String> excludeFields = Collections.<String> emptyList();
        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(ErrorLogObject.class);
            ErrorLogObjectColumnInfo columnInfo = (ErrorLogObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorLogObject.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is also true when the key is missing, so an absent or null id
            // leaves rowIndex at NO_MATCH and control falls through to the create path.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The context is filled only for the constructor call and cleared in finally, so
                // an exception cannot leave a stale row for the next proxy built on this thread.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(ErrorLogObject.class), false, Collections.<String> emptyList());
                    obj = new com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // obj is still null when update is false or no row matched, so a new row is needed; a json
        // with no id key at all is rejected here even in update mode.
        if (obj == null) {
            if (json.has("id")) {
                if (json.isNull("id")) {
                    // An explicit JSON null id is passed on as a null primary key to
                    // createObjectInternal rather than rejected at this point.
                    obj = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy) realm.createObjectInternal(ErrorLogObject.class, null, true, excludeFields);
                } else {
                    obj = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy) realm.createObjectInternal(ErrorLogObject.class, json.getInt("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }

        // For each field below, a missing key leaves the value alone; a JSON null throws
        // IllegalArgumentException for required columns and stores null for string columns.
        // Because obj is already managed, each setter writes straight to the row, so an exception
        // partway leaves the earlier fields written.
        final com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) obj;
        if (json.has("isDismissed")) {
            if (json.isNull("isDismissed")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isDismissed' to null.");
            } else {
                objProxy.realmSet$isDismissed((boolean) json.getBoolean("isDismissed"));
            }
        }
        if (json.has("isCritical")) {
            if (json.isNull("isCritical")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isCritical' to null.");
            } else {
                objProxy.realmSet$isCritical((boolean) json.getBoolean("isCritical"));
            }
        }
        if (json.has("chargerSerialNumber")) {
            if (json.isNull("chargerSerialNumber")) {
                objProxy.realmSet$chargerSerialNumber(null);
            } else {
                objProxy.realmSet$chargerSerialNumber((String) json.getString("chargerSerialNumber"));
            }
        }
        if (json.has("errorDescriptionKey")) {
            if (json.isNull("errorDescriptionKey")) {
                objProxy.realmSet$errorDescriptionKey(null);
            } else {
                objProxy.realmSet$errorDescriptionKey((String) json.getString("errorDescriptionKey"));
            }
        }
        if (json.has("softwareRevision")) {
            if (json.isNull("softwareRevision")) {
                objProxy.realmSet$softwareRevision(null);
            } else {
                objProxy.realmSet$softwareRevision((String) json.getString("softwareRevision"));
            }
        }
        if (json.has("isViewed")) {
            if (json.isNull("isViewed")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isViewed' to null.");
            } else {
                objProxy.realmSet$isViewed((boolean) json.getBoolean("isViewed"));
            }
        }
        // getLong accepts any JSON number or numeric string that org.json can convert; other
        // values make it throw JSONException.
        if (json.has("creationTimeStamp")) {
            if (json.isNull("creationTimeStamp")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'creationTimeStamp' to null.");
            } else {
                objProxy.realmSet$creationTimeStamp((long) json.getLong("creationTimeStamp"));
            }
        }
        if (json.has("holderDeviceNumber")) {
            if (json.isNull("holderDeviceNumber")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'holderDeviceNumber' to null.");
            } else {
                objProxy.realmSet$holderDeviceNumber((long) json.getLong("holderDeviceNumber"));
            }
        }
        if (json.has("isHolderError")) {
            if (json.isNull("isHolderError")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isHolderError' to null.");
            } else {
                objProxy.realmSet$isHolderError((boolean) json.getBoolean("isHolderError"));
            }
        }
        if (json.has("errorGroupCode")) {
            if (json.isNull("errorGroupCode")) {
                objProxy.realmSet$errorGroupCode(null);
            } else {
                objProxy.realmSet$errorGroupCode((String) json.getString("errorGroupCode"));
            }
        }
        if (json.has("reactionType")) {
            if (json.isNull("reactionType")) {
                objProxy.realmSet$reactionType(null);
            } else {
                objProxy.realmSet$reactionType((String) json.getString("reactionType"));
            }
        }
        if (json.has("errorKey")) {
            if (json.isNull("errorKey")) {
                objProxy.realmSet$errorKey(null);
            } else {
                objProxy.realmSet$errorKey((String) json.getString("errorKey"));
            }
        }
        if (json.has("qureDr")) {
            if (json.isNull("qureDr")) {
                objProxy.realmSet$qureDr(null);
            } else {
                objProxy.realmSet$qureDr((String) json.getString("qureDr"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    @TargetApi(11)
    public static ErrorLogObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Set only after id has been read successfully, so the check after endObject rejects
        // objects that never carried an id.
        boolean jsonHasPrimaryKey = false;
        final ErrorLogObject obj = new ErrorLogObject();
        final com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (false) {
            } else if (name.equals("id")) {
                if (reader.peek() != JsonToken.NULL) {
                    // Setting id here is accepted because obj is a plain model object rather than
                    // a construction-complete proxy, whose id setter would throw.
                    objProxy.realmSet$id((int) reader.nextInt());
                } else {
                    // The null token is consumed before throwing, so the reader sits past the
                    // value if a caller catches the exception and keeps reading.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("isDismissed")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isDismissed((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isDismissed' to null.");
                }
            } else if (name.equals("isCritical")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isCritical((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isCritical' to null.");
                }
            } else if (name.equals("chargerSerialNumber")) {
                // Optional string: a JSON null is consumed and stored as a Java null instead of
                // being rejected.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$chargerSerialNumber((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$chargerSerialNumber(null);
                }
            } else if (name.equals("errorDescriptionKey")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$errorDescriptionKey((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$errorDescriptionKey(null);
                }
            } else if (name.equals("softwareRevision")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$softwareRevision((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$softwareRevision(null);
                }
            } else if (name.equals("isViewed")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isViewed((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isViewed' to null.");
                }
            } else if (name.equals("creationTimeStamp")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$creationTimeStamp((long) reader.nextLong());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'creationTimeStamp' to null.");
                }
            } else if (name.equals("holderDeviceNumber")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$holderDeviceNumber((long) reader.nextLong());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'holderDeviceNumber' to null.");
                }
            } else if (name.equals("isHolderError")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isHolderError((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isHolderError' to null.");
                }
            } else if (name.equals("errorGroupCode")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$errorGroupCode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$errorGroupCode(null);
                }
            } else if (name.equals("reactionType")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$reactionType((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$reactionType(null);
                }
            } else if (name.equals("errorKey")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$errorKey((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$errorKey(null);
                }
            } else if (name.equals("qureDr")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$qureDr((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$qureDr(null);
                }
            } else {
                reader.skipValue();
            }
        }
        // endObject requires the closing brace next; every name and value in between must already
        // have been consumed by the loop.
        reader.endObject();
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // The unmanaged object becomes a new managed row here; the value returned is the managed
        // copy, not obj.
        return realm.copyToRealm(obj);
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Builds a proxy bound to the given row by filling the thread's context, constructing the
     * proxy and clearing the context again; the empty exclusion list and false default flag mean
     * the proxy starts with normal write semantics.
     */
    private static com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(ErrorLogObject.class), false, Collections.<String> emptyList());
        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy obj = new com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns a managed version of object. A proxy already in a Realm at the same path is returned
     * as is; one held by a Realm of another thread is rejected. An entry in cache is reused so
     * shared references map to one copy. Otherwise, with update set and a row already holding the
     * same id, that row is overwritten through update; in every other case copy inserts a new row.
     */
    public static ErrorLogObject copyOrUpdate(Realm realm, ErrorLogObjectColumnInfo columnInfo, ErrorLogObject object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObject = (RealmObjectProxy) object;
            if (realmObject.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = realmObject.realmGet$proxyState().getRealm$realm();
                // Thread ids are compared before paths, so an object from another thread fails
                // even when both instances open the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to managed proxies already produced in this operation, so
        // a repeated object is not copied twice.
        RealmObjectProxy realmObject = cache.get(object);
        if (realmObject != null) {
            return (ErrorLogObject) realmObject;
        }

        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy realmObjectCopy = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ErrorLogObject.class);
            long pkColumnIndex = columnInfo.idIndex;
            // Looks up the primary key value read from the source object; NO_MATCH means no stored
            // row has that id.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) object).realmGet$id());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObjectCopy = new com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy();
                    // The proxy is cached before update runs, so the source object maps to this
                    // proxy for the rest of the operation.
                    cache.put(object, (RealmObjectProxy) realmObjectCopy);
                } finally {
                    objectContext.clear();
                }
            } else {
                // Example: update requested for id 7 but no row holds 7; canUpdate turns false and
                // the object goes through copy, which inserts a new row instead of failing.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObjectCopy, object, cache, flags);
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Inserts a new row from newObject's current values and returns a proxy bound to it, unless
     * cache already holds a copy of this object. Every one of the 14 values is added to the
     * builder, so nothing is left to column defaults; flags pass straight to the builder.
     */
    public static ErrorLogObject copy(Realm realm, ErrorLogObjectColumnInfo columnInfo, ErrorLogObject newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy realmObject = cache.get(newObject);
        if (realmObject != null) {
            return (ErrorLogObject) realmObject;
        }

        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface unmanagedSource = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) newObject;

        Table table = realm.getTable(ErrorLogObject.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, unmanagedSource.realmGet$id());
        builder.addBoolean(columnInfo.isDismissedIndex, unmanagedSource.realmGet$isDismissed());
        builder.addBoolean(columnInfo.isCriticalIndex, unmanagedSource.realmGet$isCritical());
        builder.addString(columnInfo.chargerSerialNumberIndex, unmanagedSource.realmGet$chargerSerialNumber());
        builder.addString(columnInfo.errorDescriptionKeyIndex, unmanagedSource.realmGet$errorDescriptionKey());
        builder.addString(columnInfo.softwareRevisionIndex, unmanagedSource.realmGet$softwareRevision());
        builder.addBoolean(columnInfo.isViewedIndex, unmanagedSource.realmGet$isViewed());
        builder.addInteger(columnInfo.creationTimeStampIndex, unmanagedSource.realmGet$creationTimeStamp());
        builder.addInteger(columnInfo.holderDeviceNumberIndex, unmanagedSource.realmGet$holderDeviceNumber());
        builder.addBoolean(columnInfo.isHolderErrorIndex, unmanagedSource.realmGet$isHolderError());
        builder.addString(columnInfo.errorGroupCodeIndex, unmanagedSource.realmGet$errorGroupCode());
        builder.addString(columnInfo.reactionTypeIndex, unmanagedSource.realmGet$reactionType());
        builder.addString(columnInfo.errorKeyIndex, unmanagedSource.realmGet$errorKey());
        builder.addString(columnInfo.qureDrIndex, unmanagedSource.realmGet$qureDr());

        // Creates the row in one step from the collected values, primary key included.
        Row row = builder.createNewObject();
        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy managedCopy = newProxyInstance(realm, row);
        // Caching the new proxy makes later references to the same source object within this
        // operation resolve to this row.
        cache.put(newObject, managedCopy);

        return managedCopy;
    }

    /**
     * Writes object into a new row and returns that row's index. An object already managed by a
     * Realm at the same path is not copied; its existing row index is returned. An id that matches
     * an existing row throws a duplicate-key error rather than overwriting.
     */
    public static long insert(Realm realm, ErrorLogObject object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(ErrorLogObject.class);
        long nativePtr = table.getNativePtr();
        ErrorLogObjectColumnInfo columnInfo = (ErrorLogObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorLogObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) object;
        // The boxed id is kept so the duplicate-key exception can report the conflicting value.
        Integer primaryKeyValue = objProxy.realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(nativePtr, pkColumnIndex, objProxy.realmGet$id());
        }
        if (rowIndex == Table.NO_MATCH) {
            // The row is created with its primary key already set, so later cell writes only need
            // the row index.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objProxy.realmGet$id());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The row index is recorded before the cells are written, under the source object, for
        // callers that track already inserted objects.
        cache.put(object, rowIndex);
        // The last argument false marks each write as a real value rather than a default. Null
        // strings below are skipped, so those cells keep whatever the freshly created row holds.
        Table.nativeSetBoolean(nativePtr, columnInfo.isDismissedIndex, rowIndex, objProxy.realmGet$isDismissed(), false);
        Table.nativeSetBoolean(nativePtr, columnInfo.isCriticalIndex, rowIndex, objProxy.realmGet$isCritical(), false);
        String realmGet$chargerSerialNumber = objProxy.realmGet$chargerSerialNumber();
        if (realmGet$chargerSerialNumber != null) {
            Table.nativeSetString(nativePtr, columnInfo.chargerSerialNumberIndex, rowIndex, realmGet$chargerSerialNumber, false);
        }
        String realmGet$errorDescriptionKey = objProxy.realmGet$errorDescriptionKey();
        if (realmGet$errorDescriptionKey != null) {
            Table.nativeSetString(nativePtr, columnInfo.errorDescriptionKeyIndex, rowIndex, realmGet$errorDescriptionKey, false);
        }
        String realmGet$softwareRevision = objProxy.realmGet$softwareRevision();
        if (realmGet$softwareRevision != null) {
            Table.nativeSetString(nativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
        }
        Table.nativeSetBoolean(nativePtr, columnInfo.isViewedIndex, rowIndex, objProxy.realmGet$isViewed(), false);
        Table.nativeSetLong(nativePtr, columnInfo.creationTimeStampIndex, rowIndex, objProxy.realmGet$creationTimeStamp(), false);
        Table.nativeSetLong(nativePtr, columnInfo.holderDeviceNumberIndex, rowIndex, objProxy.realmGet$holderDeviceNumber(), false);
        Table.nativeSetBoolean(nativePtr, columnInfo.isHolderErrorIndex, rowIndex, objProxy.realmGet$isHolderError(), false);
        String realmGet$errorGroupCode = objProxy.realmGet$errorGroupCode();
        if (realmGet$errorGroupCode != null) {
            Table.nativeSetString(nativePtr, columnInfo.errorGroupCodeIndex, rowIndex, realmGet$errorGroupCode, false);
        }
        String realmGet$reactionType = objProxy.realmGet$reactionType();
        if (realmGet$reactionType != null) {
            Table.nativeSetString(nativePtr, columnInfo.reactionTypeIndex, rowIndex, realmGet$reactionType, false);
        }
        String realmGet$errorKey = objProxy.realmGet$errorKey();
        if (realmGet$errorKey != null) {
            Table.nativeSetString(nativePtr, columnInfo.errorKeyIndex, rowIndex, realmGet$errorKey, false);
        }
        String realmGet$qureDr = objProxy.realmGet$qureDr();
        if (realmGet$qureDr != null) {
            Table.nativeSetString(nativePtr, columnInfo.qureDrIndex, rowIndex, realmGet$qureDr, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert that reads the table, native pointer and column info once for all
     * objects. An object already in cache is skipped, so a repeated object is written only once. A
     * same-path managed object is recorded with its existing row index and not rewritten.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(ErrorLogObject.class);
        long nativePtr = table.getNativePtr();
        ErrorLogObjectColumnInfo columnInfo = (ErrorLogObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorLogObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        ErrorLogObject object = null;
        while (objects.hasNext()) {
            object = (ErrorLogObject) objects.next();
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
            }
            long rowIndex = Table.NO_MATCH;
            com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) object;
            Integer primaryKeyValue = objProxy.realmGet$id();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(nativePtr, pkColumnIndex, objProxy.realmGet$id());
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objProxy.realmGet$id());
            } else {
                // A duplicate id stops the whole loop; objects handled before it stay written and
                // objects after it are not processed.
                Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
            }
            cache.put(object, rowIndex);
            Table.nativeSetBoolean(nativePtr, columnInfo.isDismissedIndex, rowIndex, objProxy.realmGet$isDismissed(), false);
            Table.nativeSetBoolean(nativePtr, columnInfo.isCriticalIndex, rowIndex, objProxy.realmGet$isCritical(), false);
            String realmGet$chargerSerialNumber = objProxy.realmGet$chargerSerialNumber();
            if (realmGet$chargerSerialNumber != null) {
                Table.nativeSetString(nativePtr, columnInfo.chargerSerialNumberIndex, rowIndex, realmGet$chargerSerialNumber, false);
            }
            String realmGet$errorDescriptionKey = objProxy.realmGet$errorDescriptionKey();
            if (realmGet$errorDescriptionKey != null) {
                Table.nativeSetString(nativePtr, columnInfo.errorDescriptionKeyIndex, rowIndex, realmGet$errorDescriptionKey, false);
            }
            String realmGet$softwareRevision = objProxy.realmGet$softwareRevision();
            if (realmGet$softwareRevision != null) {
                Table.nativeSetString(nativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
            }
            Table.nativeSetBoolean(nativePtr, columnInfo.isViewedIndex, rowIndex, objProxy.realmGet$isViewed(), false);
            Table.nativeSetLong(nativePtr, columnInfo.creationTimeStampIndex, rowIndex, objProxy.realmGet$creationTimeStamp(), false);
            Table.nativeSetLong(nativePtr, columnInfo.holderDeviceNumberIndex, rowIndex, objProxy.realmGet$holderDeviceNumber(), false);
            Table.nativeSetBoolean(nativePtr, columnInfo.isHolderErrorIndex, rowIndex, objProxy.realmGet$isHolderError(), false);
            String realmGet$errorGroupCode = objProxy.realmGet$errorGroupCode();
            if (realmGet$errorGroupCode != null) {
                Table.nativeSetString(nativePtr, columnInfo.errorGroupCodeIndex, rowIndex, realmGet$errorGroupCode, false);
            }
            String realmGet$reactionType = objProxy.realmGet$reactionType();
            if (realmGet$reactionType != null) {
                Table.nativeSetString(nativePtr, columnInfo.reactionTypeIndex, rowIndex, realmGet$reactionType, false);
            }
            String realmGet$errorKey = objProxy.realmGet$errorKey();
            if (realmGet$errorKey != null) {
                Table.nativeSetString(nativePtr, columnInfo.errorKeyIndex, rowIndex, realmGet$errorKey, false);
            }
            String realmGet$qureDr = objProxy.realmGet$qureDr();
            if (realmGet$qureDr != null) {
                Table.nativeSetString(nativePtr, columnInfo.qureDrIndex, rowIndex, realmGet$qureDr, false);
            }
        }
    }

    /**
     * Like insert, but an existing row with the same id is reused and overwritten instead of
     * raising a duplicate-key error. Every column is written, and a null string becomes an
     * explicit setNull, so a value left from the previous contents of the row cannot survive.
     */
    public static long insertOrUpdate(Realm realm, ErrorLogObject object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(ErrorLogObject.class);
        long nativePtr = table.getNativePtr();
        ErrorLogObjectColumnInfo columnInfo = (ErrorLogObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorLogObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) object;
        if (Integer.valueOf(objProxy.realmGet$id()) != null) {
            rowIndex = Table.nativeFindFirstInt(nativePtr, pkColumnIndex, objProxy.realmGet$id());
        }
        // Creates a new row only when no row holds the id; when one does, it is reused without any
        // exception.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objProxy.realmGet$id());
        }
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(nativePtr, columnInfo.isDismissedIndex, rowIndex, objProxy.realmGet$isDismissed(), false);
        Table.nativeSetBoolean(nativePtr, columnInfo.isCriticalIndex, rowIndex, objProxy.realmGet$isCritical(), false);
        String realmGet$chargerSerialNumber = objProxy.realmGet$chargerSerialNumber();
        if (realmGet$chargerSerialNumber != null) {
            Table.nativeSetString(nativePtr, columnInfo.chargerSerialNumberIndex, rowIndex, realmGet$chargerSerialNumber, false);
        } else {
            // Clearing the cell is what separates this path from insert: an existing row's old
            // string is removed when the new value is null.
            Table.nativeSetNull(nativePtr, columnInfo.chargerSerialNumberIndex, rowIndex, false);
        }
        String realmGet$errorDescriptionKey = objProxy.realmGet$errorDescriptionKey();
        if (realmGet$errorDescriptionKey != null) {
            Table.nativeSetString(nativePtr, columnInfo.errorDescriptionKeyIndex, rowIndex, realmGet$errorDescriptionKey, false);
        } else {
            Table.nativeSetNull(nativePtr, columnInfo.errorDescriptionKeyIndex, rowIndex, false);
        }
        String realmGet$softwareRevision = objProxy.realmGet$softwareRevision();
        if (realmGet$softwareRevision != null) {
            Table.nativeSetString(nativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
        } else {
            Table.nativeSetNull(nativePtr, columnInfo.softwareRevisionIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(nativePtr, columnInfo.isViewedIndex, rowIndex, objProxy.realmGet$isViewed(), false);
        Table.nativeSetLong(nativePtr, columnInfo.creationTimeStampIndex, rowIndex, objProxy.realmGet$creationTimeStamp(), false);
        Table.nativeSetLong(nativePtr, columnInfo.holderDeviceNumberIndex, rowIndex, objProxy.realmGet$holderDeviceNumber(), false);
        Table.nativeSetBoolean(nativePtr, columnInfo.isHolderErrorIndex, rowIndex, objProxy.realmGet$isHolderError(), false);
        String realmGet$errorGroupCode = objProxy.realmGet$errorGroupCode();
        if (realmGet$errorGroupCode != null) {
            Table.nativeSetString(nativePtr, columnInfo.errorGroupCodeIndex, rowIndex, realmGet$errorGroupCode, false);
        } else {
            Table.nativeSetNull(nativePtr, columnInfo.errorGroupCodeIndex, rowIndex, false);
        }
        String realmGet$reactionType = objProxy.realmGet$reactionType();
        if (realmGet$reactionType != null) {
            Table.nativeSetString(nativePtr, columnInfo.reactionTypeIndex, rowIndex, realmGet$reactionType, false);
        } else {
            Table.nativeSetNull(nativePtr, columnInfo.reactionTypeIndex, rowIndex, false);
        }
        String realmGet$errorKey = objProxy.realmGet$errorKey();
        if (realmGet$errorKey != null) {
            Table.nativeSetString(nativePtr, columnInfo.errorKeyIndex, rowIndex, realmGet$errorKey, false);
        } else {
            Table.nativeSetNull(nativePtr, columnInfo.errorKeyIndex, rowIndex, false);
        }
        String realmGet$qureDr = objProxy.realmGet$qureDr();
        if (realmGet$qureDr != null) {
            Table.nativeSetString(nativePtr, columnInfo.qureDrIndex, rowIndex, realmGet$qureDr, false);
        } else {
            Table.nativeSetNull(nativePtr, columnInfo.qureDrIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate: the same skip rules as bulk insert for cached and already
     * managed objects, and the same overwrite-every-column rule for each remaining object, so
     * duplicate ids update rows instead of failing.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(ErrorLogObject.class);
        long nativePtr = table.getNativePtr();
        ErrorLogObjectColumnInfo columnInfo = (ErrorLogObjectColumnInfo) realm.getSchema().getColumnInfo(ErrorLogObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        ErrorLogObject object = null;
        while (objects.hasNext()) {
            object = (ErrorLogObject) objects.next();
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
            }
            long rowIndex = Table.NO_MATCH;
            com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) object;
            if (Integer.valueOf(objProxy.realmGet$id()) != null) {
                rowIndex = Table.nativeFindFirstInt(nativePtr, pkColumnIndex, objProxy.realmGet$id());
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objProxy.realmGet$id());
            }
            cache.put(object, rowIndex);
            Table.nativeSetBoolean(nativePtr, columnInfo.isDismissedIndex, rowIndex, objProxy.realmGet$isDismissed(), false);
            Table.nativeSetBoolean(nativePtr, columnInfo.isCriticalIndex, rowIndex, objProxy.realmGet$isCritical(), false);
            String realmGet$chargerSerialNumber = objProxy.realmGet$chargerSerialNumber();
            if (realmGet$chargerSerialNumber != null) {
                Table.nativeSetString(nativePtr, columnInfo.chargerSerialNumberIndex, rowIndex, realmGet$chargerSerialNumber, false);
            } else {
                Table.nativeSetNull(nativePtr, columnInfo.chargerSerialNumberIndex, rowIndex, false);
            }
            String realmGet$errorDescriptionKey = objProxy.realmGet$errorDescriptionKey();
            if (realmGet$errorDescriptionKey != null) {
                Table.nativeSetString(nativePtr, columnInfo.errorDescriptionKeyIndex, rowIndex, realmGet$errorDescriptionKey, false);
            } else {
                Table.nativeSetNull(nativePtr, columnInfo.errorDescriptionKeyIndex, rowIndex, false);
            }
            String realmGet$softwareRevision = objProxy.realmGet$softwareRevision();
            if (realmGet$softwareRevision != null) {
                Table.nativeSetString(nativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
            } else {
                Table.nativeSetNull(nativePtr, columnInfo.softwareRevisionIndex, rowIndex, false);
            }
            Table.nativeSetBoolean(nativePtr, columnInfo.isViewedIndex, rowIndex, objProxy.realmGet$isViewed(), false);
            Table.nativeSetLong(nativePtr, columnInfo.creationTimeStampIndex, rowIndex, objProxy.realmGet$creationTimeStamp(), false);
            Table.nativeSetLong(nativePtr, columnInfo.holderDeviceNumberIndex, rowIndex, objProxy.realmGet$holderDeviceNumber(), false);
            Table.nativeSetBoolean(nativePtr, columnInfo.isHolderErrorIndex, rowIndex, objProxy.realmGet$isHolderError(), false);
            String realmGet$errorGroupCode = objProxy.realmGet$errorGroupCode();
            if (realmGet$errorGroupCode != null) {
                Table.nativeSetString(nativePtr, columnInfo.errorGroupCodeIndex, rowIndex, realmGet$errorGroupCode, false);
            } else {
                Table.nativeSetNull(nativePtr, columnInfo.errorGroupCodeIndex, rowIndex, false);
            }
            String realmGet$reactionType = objProxy.realmGet$reactionType();
            if (realmGet$reactionType != null) {
                Table.nativeSetString(nativePtr, columnInfo.reactionTypeIndex, rowIndex, realmGet$reactionType, false);
            } else {
                Table.nativeSetNull(nativePtr, columnInfo.reactionTypeIndex, rowIndex, false);
            }
            String realmGet$errorKey = objProxy.realmGet$errorKey();
            if (realmGet$errorKey != null) {
                Table.nativeSetString(nativePtr, columnInfo.errorKeyIndex, rowIndex, realmGet$errorKey, false);
            } else {
                Table.nativeSetNull(nativePtr, columnInfo.errorKeyIndex, rowIndex, false);
            }
            String realmGet$qureDr = objProxy.realmGet$qureDr();
            if (realmGet$qureDr != null) {
                Table.nativeSetString(nativePtr, columnInfo.qureDrIndex, rowIndex, realmGet$qureDr, false);
            } else {
                Table.nativeSetNull(nativePtr, columnInfo.qureDrIndex, rowIndex, false);
            }
        }
    }

    /**
     * Copies a managed object into a new unmanaged ErrorLogObject. A null input, or a depth past
     * maxDepth, yields null. cache maps each source to its copy and the shallowest depth it was
     * reached at. Example: first met at depth 2, then again at depth 1: the same copy is reused,
     * its minDepth drops to 1 and its fields are rewritten. A second meeting at depth 1 or deeper
     * returns the cached copy unchanged.
     */
    public static ErrorLogObject createDetachedCopy(ErrorLogObject realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ErrorLogObject unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new ErrorLogObject();
            // The new copy is cached before its fields are filled, so a reference back to this
            // object during the copy finds the same instance.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (ErrorLogObject)cachedObject.object;
            }
            unmanagedObject = (ErrorLogObject)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface unmanagedCopy = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) unmanagedObject;
        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface realmSource = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) realmObject;
        // The target is a plain model object, so setting id here is allowed, unlike on a finished
        // proxy.
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());
        unmanagedCopy.realmSet$isDismissed(realmSource.realmGet$isDismissed());
        unmanagedCopy.realmSet$isCritical(realmSource.realmGet$isCritical());
        unmanagedCopy.realmSet$chargerSerialNumber(realmSource.realmGet$chargerSerialNumber());
        unmanagedCopy.realmSet$errorDescriptionKey(realmSource.realmGet$errorDescriptionKey());
        unmanagedCopy.realmSet$softwareRevision(realmSource.realmGet$softwareRevision());
        unmanagedCopy.realmSet$isViewed(realmSource.realmGet$isViewed());
        unmanagedCopy.realmSet$creationTimeStamp(realmSource.realmGet$creationTimeStamp());
        unmanagedCopy.realmSet$holderDeviceNumber(realmSource.realmGet$holderDeviceNumber());
        unmanagedCopy.realmSet$isHolderError(realmSource.realmGet$isHolderError());
        unmanagedCopy.realmSet$errorGroupCode(realmSource.realmGet$errorGroupCode());
        unmanagedCopy.realmSet$reactionType(realmSource.realmGet$reactionType());
        unmanagedCopy.realmSet$errorKey(realmSource.realmGet$errorKey());
        unmanagedCopy.realmSet$qureDr(realmSource.realmGet$qureDr());

        return unmanagedObject;
    }

    /**
     * Overwrites the row behind realmObject with every one of newObject's 14 values through
     * OsObjectBuilder and returns realmObject itself. id is included with the rest, so the builder
     * receives the primary key along with the row's other values.
     */
    static ErrorLogObject update(Realm realm, ErrorLogObjectColumnInfo columnInfo, ErrorLogObject realmObject, ErrorLogObject newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface realmObjectTarget = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) realmObject;
        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface realmObjectSource = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxyInterface) newObject;
        Table table = realm.getTable(ErrorLogObject.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$id());
        builder.addBoolean(columnInfo.isDismissedIndex, realmObjectSource.realmGet$isDismissed());
        builder.addBoolean(columnInfo.isCriticalIndex, realmObjectSource.realmGet$isCritical());
        builder.addString(columnInfo.chargerSerialNumberIndex, realmObjectSource.realmGet$chargerSerialNumber());
        builder.addString(columnInfo.errorDescriptionKeyIndex, realmObjectSource.realmGet$errorDescriptionKey());
        builder.addString(columnInfo.softwareRevisionIndex, realmObjectSource.realmGet$softwareRevision());
        builder.addBoolean(columnInfo.isViewedIndex, realmObjectSource.realmGet$isViewed());
        builder.addInteger(columnInfo.creationTimeStampIndex, realmObjectSource.realmGet$creationTimeStamp());
        builder.addInteger(columnInfo.holderDeviceNumberIndex, realmObjectSource.realmGet$holderDeviceNumber());
        builder.addBoolean(columnInfo.isHolderErrorIndex, realmObjectSource.realmGet$isHolderError());
        builder.addString(columnInfo.errorGroupCodeIndex, realmObjectSource.realmGet$errorGroupCode());
        builder.addString(columnInfo.reactionTypeIndex, realmObjectSource.realmGet$reactionType());
        builder.addString(columnInfo.errorKeyIndex, realmObjectSource.realmGet$errorKey());
        builder.addString(columnInfo.qureDrIndex, realmObjectSource.realmGet$qureDr());

        // Applies all collected values to the existing row in one step instead of one cell write
        // per field.
        builder.updateExistingObject();
        return realmObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy aErrorLogObject = (com_brarera_iqos_reader_storage_objects_ErrorLogObjectRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aErrorLogObject.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aErrorLogObject.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.getRow$realm().getIndex() == aErrorLogObject.proxyState.getRow$realm().getIndex();
    }

    @Override
    public int hashCode() {
        String path = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((path != null) ? path.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ErrorLogObject = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isDismissed:");
        stringBuilder.append(realmGet$isDismissed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isCritical:");
        stringBuilder.append(realmGet$isCritical());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{chargerSerialNumber:");
        // Each string getter is called twice, once for the null test and once for the value, so
        // each call reads the row again.
        stringBuilder.append(realmGet$chargerSerialNumber() != null ? realmGet$chargerSerialNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{errorDescriptionKey:");
        stringBuilder.append(realmGet$errorDescriptionKey() != null ? realmGet$errorDescriptionKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{softwareRevision:");
        stringBuilder.append(realmGet$softwareRevision() != null ? realmGet$softwareRevision() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isViewed:");
        stringBuilder.append(realmGet$isViewed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{creationTimeStamp:");
        stringBuilder.append(realmGet$creationTimeStamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{holderDeviceNumber:");
        stringBuilder.append(realmGet$holderDeviceNumber());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isHolderError:");
        stringBuilder.append(realmGet$isHolderError());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{errorGroupCode:");
        stringBuilder.append(realmGet$errorGroupCode() != null ? realmGet$errorGroupCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{reactionType:");
        stringBuilder.append(realmGet$reactionType() != null ? realmGet$reactionType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{errorKey:");
        stringBuilder.append(realmGet$errorKey() != null ? realmGet$errorKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{qureDr:");
        stringBuilder.append(realmGet$qureDr() != null ? realmGet$qureDr() : "null");
        stringBuilder.append("}");
        // Closes the bracket opened in the StringBuilder's initial text; no comma follows the last
        // field.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}

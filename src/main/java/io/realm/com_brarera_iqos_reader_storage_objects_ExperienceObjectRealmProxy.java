/*
 * Maps the ExperienceObject model onto a Realm table row and moves ExperienceObject data into and
 * out of that table. The nested column-info class resolves the 18 column keys by property name,
 * and the accessor overrides read and write the bound row through those keys. Static helpers fill
 * the table from org.json objects, from Android JSON streams, from object graphs (copyOrUpdate,
 * which hands off to copy or update) and through raw native inserts (insert, insertOrUpdate), and
 * createDetachedCopy builds unmanaged copies down to a chosen depth. ChargerObject, HolderObject
 * and PuffTimeStampObject links are resolved recursively through those types' proxies, and a cache
 * keyed by source object lets shared or cyclic references resolve to one row. A proxy takes its
 * realm, row and column info from a thread-local object context that must be set just before
 * construction and cleared afterwards.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.brarera.iqos.reader.storage.objects.ChargerObject;
import com.brarera.iqos.reader.storage.objects.ExperienceObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;
import com.brarera.iqos.reader.storage.objects.PuffTimeStampObject;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed subclass of the model: its accessors override the model's own and work on a table row.
 * Each getter first checks that the owning realm is still valid. Setters behave one way while the
 * object is being built and another way afterwards. Instances come only from the static helpers
 * below, and those helpers set the thread-local object context first.
 */
public class com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy extends ExperienceObject
        implements RealmObjectProxy, com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface {

    /**
     * Caches the column key of every ExperienceObject property, so accessors index the row by
     * number instead of looking up names. The static paths get an instance from
     * realm.getSchema().getColumnInfo and cast it to this type, so the schema must have been built
     * with createColumnInfo.
     */
    static final class ExperienceObjectColumnInfo extends ColumnInfo {
        /**
         * Each ...Index field holds the column key resolved in the schema constructor for the
         * property of the same name. Setters and the native insert calls pass these keys straight
         * to the row or table, so the mapping between a field and its property name must stay one
         * to one.
         */
        long idIndex;
        long chargerObjectIndex;
        long holderObjectIndex;
        long startHeatingIndex;
        long initialStartHeatingIndex;
        long experienceDurationIndex;
        long energyConsumedIndex;
        long puffTimeStampsIndex;
        long puffCountIndex;
        long endOfHeatingReasonIndex;
        long softwareRevisionIndex;
        long holderSoftwareRevisionIndex;
        long creationTimeStampIndex;
        long isSynchronizedIndex;
        long experienceIndexIndex;
        long chargerInitialTimeIndex;
        long chargerEpochTimeIndex;
        long isStartTimeRecalculatedIndex;
        /**
         * Highest column key of the table as the schema reports it, read once in the schema
         * constructor. The OsObjectBuilder instances in copy and update receive it when they are
         * created.
         */
        long maxColumnIndexValue;

        /**
         * Copy constructor: the base class takes the mutability flag, then copy moves every key
         * over. A column added to this class needs a line in the copy method too, or copies keep
         * the Java default of zero for it.
         */
        ExperienceObjectColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Resolves all keys from the schema entry named ExperienceObject. super(18) passes the
         * property count, which matches the 18 addColumnDetails calls here and the 18 properties
         * declared in createExpectedObjectSchemaInfo; the three places must change together.
         */
        ExperienceObjectColumnInfo(OsSchemaInfo schemaInfo) {
            super(18);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ExperienceObject");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.chargerObjectIndex = addColumnDetails("chargerObject", "chargerObject", objectSchemaInfo);
            this.holderObjectIndex = addColumnDetails("holderObject", "holderObject", objectSchemaInfo);
            this.startHeatingIndex = addColumnDetails("startHeating", "startHeating", objectSchemaInfo);
            this.initialStartHeatingIndex = addColumnDetails("initialStartHeating", "initialStartHeating", objectSchemaInfo);
            this.experienceDurationIndex = addColumnDetails("experienceDuration", "experienceDuration", objectSchemaInfo);
            this.energyConsumedIndex = addColumnDetails("energyConsumed", "energyConsumed", objectSchemaInfo);
            this.puffTimeStampsIndex = addColumnDetails("puffTimeStamps", "puffTimeStamps", objectSchemaInfo);
            this.puffCountIndex = addColumnDetails("puffCount", "puffCount", objectSchemaInfo);
            this.endOfHeatingReasonIndex = addColumnDetails("endOfHeatingReason", "endOfHeatingReason", objectSchemaInfo);
            this.softwareRevisionIndex = addColumnDetails("softwareRevision", "softwareRevision", objectSchemaInfo);
            this.holderSoftwareRevisionIndex = addColumnDetails("holderSoftwareRevision", "holderSoftwareRevision", objectSchemaInfo);
            this.creationTimeStampIndex = addColumnDetails("creationTimeStamp", "creationTimeStamp", objectSchemaInfo);
            this.isSynchronizedIndex = addColumnDetails("isSynchronized", "isSynchronized", objectSchemaInfo);
            this.experienceIndexIndex = addColumnDetails("experienceIndex", "experienceIndex", objectSchemaInfo);
            this.chargerInitialTimeIndex = addColumnDetails("chargerInitialTime", "chargerInitialTime", objectSchemaInfo);
            this.chargerEpochTimeIndex = addColumnDetails("chargerEpochTime", "chargerEpochTime", objectSchemaInfo);
            this.isStartTimeRecalculatedIndex = addColumnDetails("isStartTimeRecalculated", "isStartTimeRecalculated", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Returns a new instance through the copy constructor, so the caller gets its own key set
         * with the requested mutability.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ExperienceObjectColumnInfo(this, mutable);
        }

        /**
         * Copies every key from one instance to another. Both arguments must be instances of this
         * class, or the casts throw ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ExperienceObjectColumnInfo src = (ExperienceObjectColumnInfo) rawSrc;
            final ExperienceObjectColumnInfo dst = (ExperienceObjectColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.chargerObjectIndex = src.chargerObjectIndex;
            dst.holderObjectIndex = src.holderObjectIndex;
            dst.startHeatingIndex = src.startHeatingIndex;
            dst.initialStartHeatingIndex = src.initialStartHeatingIndex;
            dst.experienceDurationIndex = src.experienceDurationIndex;
            dst.energyConsumedIndex = src.energyConsumedIndex;
            dst.puffTimeStampsIndex = src.puffTimeStampsIndex;
            dst.puffCountIndex = src.puffCountIndex;
            dst.endOfHeatingReasonIndex = src.endOfHeatingReasonIndex;
            dst.softwareRevisionIndex = src.softwareRevisionIndex;
            dst.holderSoftwareRevisionIndex = src.holderSoftwareRevisionIndex;
            dst.creationTimeStampIndex = src.creationTimeStampIndex;
            dst.isSynchronizedIndex = src.isSynchronizedIndex;
            dst.experienceIndexIndex = src.experienceIndexIndex;
            dst.chargerInitialTimeIndex = src.chargerInitialTimeIndex;
            dst.chargerEpochTimeIndex = src.chargerEpochTimeIndex;
            dst.isStartTimeRecalculatedIndex = src.isStartTimeRecalculatedIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads. It describes the table this proxy expects: 18 persisted
     * properties, no computed ones.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column keys of the realm this proxy belongs to, taken from the object context in
     * realm$injectObjectContext.
     */
    private ExperienceObjectColumnInfo columnInfo;
    /**
     * Holds the realm, the row, the default-value flag, the excluded fields and the construction
     * state. It stays null until realm$injectObjectContext runs, and every accessor dereferences
     * it.
     */
    private ProxyState<ExperienceObject> proxyState;
    /**
     * Cached list wrapper for puffTimeStamps, created on the first read so later reads return the
     * same RealmList instance.
     */
    private RealmList<PuffTimeStampObject> puffTimeStampsRealmList;

    /**
     * By the time this body runs, proxyState must already be set from the object context;
     * otherwise this line throws NullPointerException. Marking construction finished switches the
     * setters from default-value writes to normal writes.
     */
    com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to the realm, row, column info and field flags held in the thread-local
     * object context. The null check makes a second call a no-op, so the first context seen wins.
     * The context must be filled before the proxy is constructed, as newProxyInstance does.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ExperienceObjectColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ExperienceObject>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the primary key. It is stored as a 64-bit integer and narrowed back to int; only int
     * values reach it through the setters, so no digits are lost.
     */
    @SuppressWarnings("cast")
    @Override
    public int realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    /**
     * The primary key is fixed once the row exists. During construction the call is ignored
     * because the row was already created with its key. Afterwards any call, even one with the
     * current value, throws after the realm check.
     */
    @Override
    public void realmSet$id(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field is ignored.
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // This is the primary key and it has already been set
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * A null link gives null. Otherwise the linked row key is resolved into a ChargerObject proxy
     * in the same realm. Each call builds a new proxy object; unlike the list, nothing is cached.
     */
    @Override
    public ChargerObject realmGet$chargerObject() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.chargerObjectIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ChargerObject.class, proxyState.getRow$realm().getLink(columnInfo.chargerObjectIndex), false, Collections.<String>emptyList());
    }

    /**
     * Link setter with two modes. While the object is being built, the value is stored as a
     * default, and only if defaults are accepted and the field is not excluded. After construction
     * it is a normal write that checks the realm first.
     */
    @Override
    public void realmSet$chargerObject(ChargerObject value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("chargerObject")) {
                return;
            }
            // An unmanaged ChargerObject cannot be linked directly, so it is first copied into the
            // realm and the managed copy is linked instead. The cast assumes the owning realm is a
            // Realm instance.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();

            if (value == null) {
                row.nullifyLink(columnInfo.chargerObjectIndex);
                return;
            }

            // Rejects a value that is not a valid managed object of this proxy's realm before its
            // row key is used.
            proxyState.checkValidObject(value);

            // Writes at table level with the default flag set to true, which marks the value as a
            // default written during construction.
            row.getTable().setLink(columnInfo.chargerObjectIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        // Normal path after construction: null clears the link, and any other value must be a
        // valid managed object whose row key becomes the link target. Unmanaged values are not
        // copied here, unlike during construction.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.chargerObjectIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.chargerObjectIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Same lookup as realmGet$chargerObject, for the HolderObject link column.
     */
    @Override
    public HolderObject realmGet$holderObject() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.holderObjectIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(HolderObject.class, proxyState.getRow$realm().getLink(columnInfo.holderObjectIndex), false, Collections.<String>emptyList());
    }

    /**
     * Mirrors realmSet$chargerObject for the HolderObject link: default-mode writes honour
     * acceptDefaultValue and the exclude list, unmanaged values are copied into the realm first,
     * and null clears the link.
     */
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
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();

            if (value == null) {
                row.nullifyLink(columnInfo.holderObjectIndex);
                return;
            }

            proxyState.checkValidObject(value);

            row.getTable().setLink(columnInfo.holderObjectIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.holderObjectIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.holderObjectIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Plain 64-bit read; the cast to long has no effect.
     */
    @Override
    public long realmGet$startHeating() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.startHeatingIndex);
    }

    /**
     * The scalar setter pattern repeated below for every plain field. During construction the
     * value is written as a default only when defaults are accepted. Scalars have no exclude-list
     * check, unlike links. After construction the realm is checked and the row updated directly.
     */
    @Override
    public void realmSet$startHeating(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.startHeatingIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.startHeatingIndex, value);
    }

    @Override
    public long realmGet$initialStartHeating() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.initialStartHeatingIndex);
    }

    @Override
    public void realmSet$initialStartHeating(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.initialStartHeatingIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.initialStartHeatingIndex, value);
    }

    /**
     * The int fields are stored in integer columns as longs and narrowed on read. Values written
     * through the int setters are widened without change, so the round trip keeps them.
     */
    @SuppressWarnings("cast")
    @Override
    public int realmGet$experienceDuration() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.experienceDurationIndex);
    }

    /**
     * The int argument is widened to long for the integer column. For example, -5 is stored as -5L
     * and read back as -5.
     */
    @Override
    public void realmSet$experienceDuration(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.experienceDurationIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.experienceDurationIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$energyConsumed() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.energyConsumedIndex);
    }

    @Override
    public void realmSet$energyConsumed(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.energyConsumedIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.energyConsumedIndex, value);
    }

    /**
     * The first read wraps the native list for this row and column in a RealmList and keeps it.
     * Later reads return the same instance, so a change made through the wrapper is visible to
     * every caller that holds it.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<PuffTimeStampObject> realmGet$puffTimeStamps() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (puffTimeStampsRealmList != null) {
            return puffTimeStampsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.puffTimeStampsIndex);
            puffTimeStampsRealmList = new RealmList<PuffTimeStampObject>(PuffTimeStampObject.class, osList, proxyState.getRealm$realm());
            return puffTimeStampsRealmList;
        }
    }

    /**
     * Replaces the whole link list. During construction an unmanaged list is first rebuilt from
     * managed items. Unlike the scalar setters, that branch does not return, so the write below
     * runs in both modes.
     */
    @Override
    public void realmSet$puffTimeStamps(RealmList<PuffTimeStampObject> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("puffTimeStamps")) {
                return;
            }
            // Builds a new list and leaves the caller's list untouched. Null and already-managed
            // items are kept as they are; every other item is copied into the realm, so the copy
            // holds the managed counterparts in the same order.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<PuffTimeStampObject> original = value;
                value = new RealmList<PuffTimeStampObject>();
                for (PuffTimeStampObject item : original) {
                    PuffTimeStampObject copy = (PuffTimeStampObject) ((item == null || RealmObject.isManaged(item)) ? item : realm.copyToRealm(item));
                    value.add(copy);
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.puffTimeStampsIndex);
        // When the sizes match, slots are overwritten one by one. For example, if value is the
        // very RealmList this getter returned, with 3 items against an OsList of 3, then clearing
        // first would also empty value and leave nothing to copy back.
        if (value != null && value.size() == osList.size()) {
            // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target lists are actually the same.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                PuffTimeStampObject linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Sizes differ, or value is null. The stored list is emptied and refilled in order, so
            // a null value leaves an empty list, never a null one.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                PuffTimeStampObject linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$puffCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.puffCountIndex);
    }

    @Override
    public void realmSet$puffCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.puffCountIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.puffCountIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$endOfHeatingReason() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.endOfHeatingReasonIndex);
    }

    @Override
    public void realmSet$endOfHeatingReason(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.endOfHeatingReasonIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.endOfHeatingReasonIndex, value);
    }

    /**
     * Returns null when the column holds null, which the schema allows for this string column.
     */
    @Override
    public String realmGet$softwareRevision() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.softwareRevisionIndex);
    }

    /**
     * String setter. A null value is written as an explicit null rather than skipped, because the
     * column is declared optional; the same pattern applies to holderSoftwareRevision below.
     */
    @Override
    public void realmSet$softwareRevision(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.softwareRevisionIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.softwareRevisionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.softwareRevisionIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.softwareRevisionIndex, value);
        }
    }

    /**
     * Same read as softwareRevision, for the holder revision column; null is a valid result.
     */
    @Override
    public String realmGet$holderSoftwareRevision() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.holderSoftwareRevisionIndex);
    }

    @Override
    public void realmSet$holderSoftwareRevision(String value) {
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
        return (long) proxyState.getRow$realm().getLong(columnInfo.creationTimeStampIndex);
    }

    @Override
    public void realmSet$creationTimeStamp(long value) {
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

    /**
     * Reads the boolean column; the cast has no effect.
     */
    @Override
    public boolean realmGet$isSynchronized() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isSynchronizedIndex);
    }

    @Override
    public void realmSet$isSynchronized(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isSynchronizedIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isSynchronizedIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$experienceIndex() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.experienceIndexIndex);
    }

    @Override
    public void realmSet$experienceIndex(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.experienceIndexIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.experienceIndexIndex, value);
    }

    @Override
    public long realmGet$chargerInitialTime() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.chargerInitialTimeIndex);
    }

    @Override
    public void realmSet$chargerInitialTime(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.chargerInitialTimeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.chargerInitialTimeIndex, value);
    }

    @Override
    public long realmGet$chargerEpochTime() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.chargerEpochTimeIndex);
    }

    @Override
    public void realmSet$chargerEpochTime(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.chargerEpochTimeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.chargerEpochTimeIndex, value);
    }

    @Override
    public boolean realmGet$isStartTimeRecalculated() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isStartTimeRecalculatedIndex);
    }

    @Override
    public void realmSet$isStartTimeRecalculated(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isStartTimeRecalculatedIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isStartTimeRecalculatedIndex, value);
    }

    /**
     * Declares the table layout this proxy expects. The Builder takes the class name, the
     * persisted and computed property counts, then for each property its name, its type and the
     * flags isPrimaryKey, isIndexed and isRequired, in that order.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ExperienceObject", 18, 0);
        // id is the primary key, indexed and required. It is the value looked up in every update,
        // insert and JSON path.
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        // Single links carry only the target class name; a link column can hold null, which the
        // setters rely on when they nullify it.
        builder.addPersistedLinkProperty("chargerObject", RealmFieldType.OBJECT, "ChargerObject");
        builder.addPersistedLinkProperty("holderObject", RealmFieldType.OBJECT, "HolderObject");
        builder.addPersistedProperty("startHeating", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("initialStartHeating", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("experienceDuration", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("energyConsumed", RealmFieldType.INTEGER, false, false, true);
        // List of links to PuffTimeStampObject rows. Entries keep the order in which they are
        // added.
        builder.addPersistedLinkProperty("puffTimeStamps", RealmFieldType.LIST, "PuffTimeStampObject");
        builder.addPersistedProperty("puffCount", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("endOfHeatingReason", RealmFieldType.INTEGER, false, false, true);
        // The two string properties are not required, so the column accepts null. This is why the
        // setters and insertOrUpdate write explicit nulls for them.
        builder.addPersistedProperty("softwareRevision", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("holderSoftwareRevision", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("creationTimeStamp", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("isSynchronized", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("experienceIndex", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("chargerInitialTime", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("chargerEpochTime", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("isStartTimeRecalculated", RealmFieldType.BOOLEAN, false, false, true);
        return builder.build();
    }

    /**
     * Returns the shared description built when the class loaded; no new object is built per call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds the column keys from a live schema. The static paths later cast
     * realm.getSchema().getColumnInfo back to this type.
     */
    public static ExperienceObjectColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ExperienceObjectColumnInfo(schemaInfo);
    }

    /**
     * The class name in the schema, the same string used in createExpectedObjectSchemaInfo and the
     * column-info constructor.
     */
    public static String getSimpleClassName() {
        return "ExperienceObject";
    }

    /**
     * Exposes the same table name as a compile-time constant.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "ExperienceObject";
    }

    /**
     * Creates an ExperienceObject from a JSONObject, or when update is true, rewrites the row that
     * already has the same id. Keys present in the JSON are written; absent keys leave the current
     * values, which are defaults for a new row. Link and list values recurse into the other
     * proxies with the same update flag.
     */
    @SuppressWarnings("cast")
    public static ExperienceObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Room for the three link fields that may be excluded from default values.
        final List<String> excludeFields = new ArrayList<String>(3);
        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(ExperienceObject.class);
            long pkColumnIndex = ((ExperienceObjectColumnInfo) realm.getSchema().getColumnInfo(ExperienceObject.class)).idIndex;
            long rowIndex = Table.NO_MATCH;
            // org.json reports isNull as true both for a missing key and for an explicit null, so
            // in either case no lookup runs and rowIndex stays NO_MATCH.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            // An existing row is wrapped in a proxy through the thread-local context. The finally
            // block clears the context even if construction throws, so no later construction picks
            // up this row.
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(ExperienceObject.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // No existing row: a new one is created. Link fields present in the JSON are excluded so
        // their defaults are skipped, since the JSON values below overwrite them anyway. A missing
        // id key is an error.
        if (obj == null) {
            if (json.has("chargerObject")) {
                excludeFields.add("chargerObject");
            }
            if (json.has("holderObject")) {
                excludeFields.add("holderObject");
            }
            if (json.has("puffTimeStamps")) {
                excludeFields.add("puffTimeStamps");
            }
            if (json.has("id")) {
                if (json.isNull("id")) {
                    // An explicit JSON null id is passed through as a null primary key value, and
                    // createObjectInternal decides what to do with it.
                    obj = (io.realm.com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy) realm.createObjectInternal(ExperienceObject.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy) realm.createObjectInternal(ExperienceObject.class, json.getInt("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }

        // From here the same assignments apply to both a new and an existing object. Each
        // assignment goes through the proxy setters and writes straight to the row.
        final com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) obj;
        if (json.has("chargerObject")) {
            if (json.isNull("chargerObject")) {
                objProxy.realmSet$chargerObject(null);
            } else {
                // The nested JSON object is created or updated by the ChargerObject proxy with the
                // same update flag before it is linked, so with update true a nested object whose
                // key already exists is rewritten rather than duplicated.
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
        // Required columns reject JSON null with IllegalArgumentException. The object created or
        // found above is not removed here, so fields written before the bad key stay written.
        if (json.has("startHeating")) {
            if (json.isNull("startHeating")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'startHeating' to null.");
            } else {
                objProxy.realmSet$startHeating((long) json.getLong("startHeating"));
            }
        }
        if (json.has("initialStartHeating")) {
            if (json.isNull("initialStartHeating")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'initialStartHeating' to null.");
            } else {
                objProxy.realmSet$initialStartHeating((long) json.getLong("initialStartHeating"));
            }
        }
        if (json.has("experienceDuration")) {
            if (json.isNull("experienceDuration")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'experienceDuration' to null.");
            } else {
                objProxy.realmSet$experienceDuration((int) json.getInt("experienceDuration"));
            }
        }
        if (json.has("energyConsumed")) {
            if (json.isNull("energyConsumed")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'energyConsumed' to null.");
            } else {
                objProxy.realmSet$energyConsumed((int) json.getInt("energyConsumed"));
            }
        }
        if (json.has("puffTimeStamps")) {
            if (json.isNull("puffTimeStamps")) {
                // A JSON null goes through realmSet$puffTimeStamps, which empties the stored list;
                // the column itself never becomes null.
                objProxy.realmSet$puffTimeStamps(null);
            } else {
                // A JSON array replaces the list completely: it is cleared, then each element is
                // created or updated by the PuffTimeStampObject proxy and appended in array order.
                // For example, an empty array leaves an empty list.
                objProxy.realmGet$puffTimeStamps().clear();
                JSONArray array = json.getJSONArray("puffTimeStamps");
                for (int i = 0; i < array.length(); i++) {
                    PuffTimeStampObject item = com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$puffTimeStamps().add(item);
                }
            }
        }
        if (json.has("puffCount")) {
            if (json.isNull("puffCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'puffCount' to null.");
            } else {
                objProxy.realmSet$puffCount((int) json.getInt("puffCount"));
            }
        }
        if (json.has("endOfHeatingReason")) {
            if (json.isNull("endOfHeatingReason")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'endOfHeatingReason' to null.");
            } else {
                objProxy.realmSet$endOfHeatingReason((int) json.getInt("endOfHeatingReason"));
            }
        }
        if (json.has("softwareRevision")) {
            if (json.isNull("softwareRevision")) {
                // Optional string: a JSON null is stored as null rather than rejected, unlike the
                // numeric and boolean fields.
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
        if (json.has("creationTimeStamp")) {
            if (json.isNull("creationTimeStamp")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'creationTimeStamp' to null.");
            } else {
                objProxy.realmSet$creationTimeStamp((long) json.getLong("creationTimeStamp"));
            }
        }
        if (json.has("isSynchronized")) {
            if (json.isNull("isSynchronized")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isSynchronized' to null.");
            } else {
                objProxy.realmSet$isSynchronized((boolean) json.getBoolean("isSynchronized"));
            }
        }
        if (json.has("experienceIndex")) {
            if (json.isNull("experienceIndex")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'experienceIndex' to null.");
            } else {
                objProxy.realmSet$experienceIndex((int) json.getInt("experienceIndex"));
            }
        }
        if (json.has("chargerInitialTime")) {
            if (json.isNull("chargerInitialTime")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'chargerInitialTime' to null.");
            } else {
                objProxy.realmSet$chargerInitialTime((long) json.getLong("chargerInitialTime"));
            }
        }
        if (json.has("chargerEpochTime")) {
            if (json.isNull("chargerEpochTime")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'chargerEpochTime' to null.");
            } else {
                objProxy.realmSet$chargerEpochTime((long) json.getLong("chargerEpochTime"));
            }
        }
        if (json.has("isStartTimeRecalculated")) {
            if (json.isNull("isStartTimeRecalculated")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isStartTimeRecalculated' to null.");
            } else {
                objProxy.realmSet$isStartTimeRecalculated((boolean) json.getBoolean("isStartTimeRecalculated"));
            }
        }
        // Returns the managed proxy, either new or bound to the existing row.
        return obj;
    }

    /**
     * Reads one JSON object from a streaming reader into a plain unmanaged ExperienceObject, then
     * copies it into the realm in one step. Nothing is written before the whole object has been
     * read, and an id key is required.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static ExperienceObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        // A plain model instance, not a proxy, so the setters below fill Java fields and touch no
        // row.
        final ExperienceObject obj = new ExperienceObject();
        final com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface objProxy = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the exception is thrown.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                } else {
                    // Read with nextInt, which the Android JsonReader rejects for a value that is
                    // not an int, such as a fraction or an out-of-range number.
                    objProxy.realmSet$id((int) reader.nextInt());
                }
                // Set only once an id value has been read, because a null id has already thrown
                // above.
                jsonHasPrimaryKey = true;
            } else if (name.equals("chargerObject")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$chargerObject(null);
                } else {
                    // The nested proxy reads its whole object from the same reader, leaving the
                    // cursor on the next name of this object.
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
            } else if (name.equals("startHeating")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'startHeating' to null.");
                } else {
                    objProxy.realmSet$startHeating((long) reader.nextLong());
                }
            } else if (name.equals("initialStartHeating")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'initialStartHeating' to null.");
                } else {
                    objProxy.realmSet$initialStartHeating((long) reader.nextLong());
                }
            } else if (name.equals("experienceDuration")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'experienceDuration' to null.");
                } else {
                    objProxy.realmSet$experienceDuration((int) reader.nextInt());
                }
            } else if (name.equals("energyConsumed")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'energyConsumed' to null.");
                } else {
                    objProxy.realmSet$energyConsumed((int) reader.nextInt());
                }
            } else if (name.equals("puffTimeStamps")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$puffTimeStamps(null);
                } else {
                    // A fresh list is installed first, then each array element is read by the
                    // PuffTimeStampObject proxy and appended through the getter, keeping the array
                    // order.
                    objProxy.realmSet$puffTimeStamps(new RealmList<PuffTimeStampObject>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        PuffTimeStampObject item = com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$puffTimeStamps().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("puffCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'puffCount' to null.");
                } else {
                    objProxy.realmSet$puffCount((int) reader.nextInt());
                }
            } else if (name.equals("endOfHeatingReason")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'endOfHeatingReason' to null.");
                } else {
                    objProxy.realmSet$endOfHeatingReason((int) reader.nextInt());
                }
            } else if (name.equals("softwareRevision")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$softwareRevision(null);
                } else {
                    objProxy.realmSet$softwareRevision((String) reader.nextString());
                }
            } else if (name.equals("holderSoftwareRevision")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$holderSoftwareRevision(null);
                } else {
                    objProxy.realmSet$holderSoftwareRevision((String) reader.nextString());
                }
            } else if (name.equals("creationTimeStamp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'creationTimeStamp' to null.");
                } else {
                    objProxy.realmSet$creationTimeStamp((long) reader.nextLong());
                }
            } else if (name.equals("isSynchronized")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isSynchronized' to null.");
                } else {
                    objProxy.realmSet$isSynchronized((boolean) reader.nextBoolean());
                }
            } else if (name.equals("experienceIndex")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'experienceIndex' to null.");
                } else {
                    objProxy.realmSet$experienceIndex((int) reader.nextInt());
                }
            } else if (name.equals("chargerInitialTime")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'chargerInitialTime' to null.");
                } else {
                    objProxy.realmSet$chargerInitialTime((long) reader.nextLong());
                }
            } else if (name.equals("chargerEpochTime")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'chargerEpochTime' to null.");
                } else {
                    objProxy.realmSet$chargerEpochTime((long) reader.nextLong());
                }
            } else if (name.equals("isStartTimeRecalculated")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isStartTimeRecalculated' to null.");
                } else {
                    objProxy.realmSet$isStartTimeRecalculated((boolean) reader.nextBoolean());
                }
            } else {
                // Unknown names are skipped with their whole value, nested objects included, so
                // extra keys are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the closing brace. For example, {"puffCount":3} is read completely
        // and then rejected, and nothing is written.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // The unmanaged object becomes managed here; the returned object is the managed copy, not
        // obj.
        return realm.copyToRealm(obj);
    }

    /**
     * Makes the given object managed in this realm and returns the managed version. With update
     * true, a stored row with the same id is rewritten through update; otherwise a new row is made
     * by copy. The cache maps each source object to its managed result across the whole recursive
     * walk.
     */
    public static ExperienceObject copyOrUpdate(Realm realm, ExperienceObjectColumnInfo columnInfo, ExperienceObject object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            // An object already managed by a realm on another thread is rejected. One managed by a
            // realm with the same path is returned unchanged, so no copy is made. One from a realm
            // with a different path falls through and is copied.
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // If an object was already handled earlier in this walk, its earlier result is reused, so
        // a shared or cyclic reference maps to one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ExperienceObject) cachedRealmObject;
        }

        ExperienceObject realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ExperienceObject.class);
            long pkColumnIndex = columnInfo.idIndex;
            // Looks up the row by the object's id. With no match, copy creates a new row even
            // though update was requested.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) object).realmGet$id());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // Binds a proxy to the existing row and caches it before update runs, so a
                    // reference back to this object met during the update resolves to this proxy.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Update rewrites the existing row; copy creates one. The update flag is passed on to copy
        // so linked objects can still be updated by key.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from the object's values. Scalars go into one builder and the row is
     * created in one step. Links are set afterwards, through the new proxy, so cycles can be
     * resolved through the cache.
     */
    public static ExperienceObject copy(Realm realm, ExperienceObjectColumnInfo columnInfo, ExperienceObject newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ExperienceObject) cachedRealmObject;
        }

        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface realmObjectSource = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) newObject;

        Table table = realm.getTable(ExperienceObject.class);
        // The builder collects the values and createNewObject inserts a single row with all of
        // them. The primary key is among them, so the id must not already exist in the table.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$id());
        builder.addInteger(columnInfo.startHeatingIndex, realmObjectSource.realmGet$startHeating());
        builder.addInteger(columnInfo.initialStartHeatingIndex, realmObjectSource.realmGet$initialStartHeating());
        builder.addInteger(columnInfo.experienceDurationIndex, realmObjectSource.realmGet$experienceDuration());
        builder.addInteger(columnInfo.energyConsumedIndex, realmObjectSource.realmGet$energyConsumed());
        builder.addInteger(columnInfo.puffCountIndex, realmObjectSource.realmGet$puffCount());
        builder.addInteger(columnInfo.endOfHeatingReasonIndex, realmObjectSource.realmGet$endOfHeatingReason());
        builder.addString(columnInfo.softwareRevisionIndex, realmObjectSource.realmGet$softwareRevision());
        builder.addString(columnInfo.holderSoftwareRevisionIndex, realmObjectSource.realmGet$holderSoftwareRevision());
        builder.addInteger(columnInfo.creationTimeStampIndex, realmObjectSource.realmGet$creationTimeStamp());
        builder.addBoolean(columnInfo.isSynchronizedIndex, realmObjectSource.realmGet$isSynchronized());
        builder.addInteger(columnInfo.experienceIndexIndex, realmObjectSource.realmGet$experienceIndex());
        builder.addInteger(columnInfo.chargerInitialTimeIndex, realmObjectSource.realmGet$chargerInitialTime());
        builder.addInteger(columnInfo.chargerEpochTimeIndex, realmObjectSource.realmGet$chargerEpochTime());
        builder.addBoolean(columnInfo.isStartTimeRecalculatedIndex, realmObjectSource.realmGet$isStartTimeRecalculated());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // Wraps the new row in a proxy through the thread-local context, the same way the JSON and
        // update paths do.
        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        ChargerObject chargerObjectObj = realmObjectSource.realmGet$chargerObject();
        // A null link is written explicitly, which leaves the new row with no link.
        if (chargerObjectObj == null) {
            realmObjectCopy.realmSet$chargerObject(null);
        } else {
            // A target already handled in this walk is linked through its cached managed object.
            // Otherwise the ChargerObject proxy copies or updates it with the same flags, and its
            // result is linked.
            ChargerObject cachechargerObject = (ChargerObject) cache.get(chargerObjectObj);
            if (cachechargerObject != null) {
                realmObjectCopy.realmSet$chargerObject(cachechargerObject);
            } else {
                realmObjectCopy.realmSet$chargerObject(com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.copyOrUpdate(realm, (com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.ChargerObjectColumnInfo) realm.getSchema().getColumnInfo(ChargerObject.class), chargerObjectObj, update, cache, flags));
            }
        }
        // Same resolution as the charger link, for the holder link.
        HolderObject holderObjectObj = realmObjectSource.realmGet$holderObject();
        if (holderObjectObj == null) {
            realmObjectCopy.realmSet$holderObject(null);
        } else {
            HolderObject cacheholderObject = (HolderObject) cache.get(holderObjectObj);
            if (cacheholderObject != null) {
                realmObjectCopy.realmSet$holderObject(cacheholderObject);
            } else {
                realmObjectCopy.realmSet$holderObject(com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.copyOrUpdate(realm, (com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.HolderObjectColumnInfo) realm.getSchema().getColumnInfo(HolderObject.class), holderObjectObj, update, cache, flags));
            }
        }

        // A null source list leaves the new row's list as it is. Otherwise the list is cleared and
        // filled in source order, each item taken from the cache or copied or updated recursively.
        RealmList<PuffTimeStampObject> puffTimeStampsList = realmObjectSource.realmGet$puffTimeStamps();
        if (puffTimeStampsList != null) {
            RealmList<PuffTimeStampObject> puffTimeStampsRealmList = realmObjectCopy.realmGet$puffTimeStamps();
            puffTimeStampsRealmList.clear();
            for (int i = 0; i < puffTimeStampsList.size(); i++) {
                PuffTimeStampObject puffTimeStampsItem = puffTimeStampsList.get(i);
                PuffTimeStampObject cachepuffTimeStamps = (PuffTimeStampObject) cache.get(puffTimeStampsItem);
                if (cachepuffTimeStamps != null) {
                    puffTimeStampsRealmList.add(cachepuffTimeStamps);
                } else {
                    puffTimeStampsRealmList.add(com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.copyOrUpdate(realm, (com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.PuffTimeStampObjectColumnInfo) realm.getSchema().getColumnInfo(PuffTimeStampObject.class), puffTimeStampsItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Inserts one object through raw native table calls without making proxies, and returns its
     * row key. An object already managed by a realm with the same path is not written again; its
     * row key is returned.
     */
    public static long insert(Realm realm, ExperienceObject object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(ExperienceObject.class);
        long tableNativePtr = table.getNativePtr();
        ExperienceObjectColumnInfo columnInfo = (ExperienceObjectColumnInfo) realm.getSchema().getColumnInfo(ExperienceObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface object1 = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) object;
        // Boxing an int always gives a non-null value, so the lookup below runs for every object.
        Object primaryKeyValue = object1.realmGet$id();
        long rowIndex = -1;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object1.realmGet$id());
        }
        // No row with this id: one is created with the key. A match throws the duplicate-key
        // exception, so insert never overwrites an existing object.
        if (rowIndex == -1) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object1.realmGet$id());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The row key is cached before the links are followed, so a cycle that leads back here
        // finds the key instead of inserting again.
        cache.put(object, rowIndex);
        ChargerObject chargerObjectObj = object1.realmGet$chargerObject();
        if (chargerObjectObj != null) {
            Long cacheChargerObject = cache.get(chargerObjectObj);
            if (cacheChargerObject == null) {
                cacheChargerObject = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.insert(realm, chargerObjectObj, cache);
            }
            // Links to the cached row of the target, or inserts the target first through the
            // ChargerObject proxy. A null link is skipped because the new row starts without one.
            Table.nativeSetLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex, cacheChargerObject, false);
        }
        HolderObject holderObjectObj = object1.realmGet$holderObject();
        if (holderObjectObj != null) {
            Long cacheHolderObject = cache.get(holderObjectObj);
            if (cacheHolderObject == null) {
                cacheHolderObject = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.insert(realm, holderObjectObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex, cacheHolderObject, false);
        }
        // Scalars are written with the default flag set to false, as normal values. Columns are
        // written in schema order, with the list handled between energyConsumed and puffCount.
        Table.nativeSetLong(tableNativePtr, columnInfo.startHeatingIndex, rowIndex, object1.realmGet$startHeating(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.initialStartHeatingIndex, rowIndex, object1.realmGet$initialStartHeating(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.experienceDurationIndex, rowIndex, object1.realmGet$experienceDuration(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.energyConsumedIndex, rowIndex, object1.realmGet$energyConsumed(), false);

        // List items are appended in source order, each resolved through the cache or inserted
        // recursively. A null source list leaves the new row's list empty.
        RealmList<PuffTimeStampObject> puffTimeStampsList = object1.realmGet$puffTimeStamps();
        if (puffTimeStampsList != null) {
            OsList puffTimeStampsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.puffTimeStampsIndex);
            for (PuffTimeStampObject puffTimeStampsItem : puffTimeStampsList) {
                Long cacheItemIndexpuffTimeStamps = cache.get(puffTimeStampsItem);
                if (cacheItemIndexpuffTimeStamps == null) {
                    cacheItemIndexpuffTimeStamps = com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.insert(realm, puffTimeStampsItem, cache);
                }
                puffTimeStampsOsList.addRow(cacheItemIndexpuffTimeStamps);
            }
        }

        Table.nativeSetLong(tableNativePtr, columnInfo.puffCountIndex, rowIndex, object1.realmGet$puffCount(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.endOfHeatingReasonIndex, rowIndex, object1.realmGet$endOfHeatingReason(), false);
        String realmGet$softwareRevision = object1.realmGet$softwareRevision();
        // Null strings are skipped rather than written as null; the column of a freshly created
        // row is left as it was created.
        if (realmGet$softwareRevision != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
        }
        String realmGet$holderSoftwareRevision = object1.realmGet$holderSoftwareRevision();
        if (realmGet$holderSoftwareRevision != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, realmGet$holderSoftwareRevision, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.creationTimeStampIndex, rowIndex, object1.realmGet$creationTimeStamp(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isSynchronizedIndex, rowIndex, object1.realmGet$isSynchronized(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.experienceIndexIndex, rowIndex, object1.realmGet$experienceIndex(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.chargerInitialTimeIndex, rowIndex, object1.realmGet$chargerInitialTime(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.chargerEpochTimeIndex, rowIndex, object1.realmGet$chargerEpochTime(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isStartTimeRecalculatedIndex, rowIndex, object1.realmGet$isStartTimeRecalculated(), false);
        return rowIndex;
    }

    /**
     * Bulk form of insert, sharing one table handle and one column-info lookup across all objects.
     * Objects already in the cache are skipped, so repeats in the iterator are written once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(ExperienceObject.class);
        long tableNativePtr = table.getNativePtr();
        ExperienceObjectColumnInfo columnInfo = (ExperienceObjectColumnInfo) realm.getSchema().getColumnInfo(ExperienceObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        ExperienceObject object = null;
        while (objects.hasNext()) {
            object = (ExperienceObject) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A managed object of a realm with the same path is recorded with its own row
                    // key and not written, so links from later objects can still point to it.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface object1 = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) object;
                Object primaryKeyValue = object1.realmGet$id();
                long rowIndex = -1;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object1.realmGet$id());
                }
                if (rowIndex == -1) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object1.realmGet$id());
                } else {
                    // A duplicate id throws and stops the loop. Objects inserted before it stay
                    // inserted.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                ChargerObject chargerObjectObj = object1.realmGet$chargerObject();
                if (chargerObjectObj != null) {
                    Long cacheChargerObject = cache.get(chargerObjectObj);
                    if (cacheChargerObject == null) {
                        cacheChargerObject = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.insert(realm, chargerObjectObj, cache);
                    }
                    // Same link write as in the single insert, done through the Table wrapper
                    // instead of the static native call.
                    table.setLink(columnInfo.chargerObjectIndex, rowIndex, cacheChargerObject, false);
                }
                HolderObject holderObjectObj = object1.realmGet$holderObject();
                if (holderObjectObj != null) {
                    Long cacheHolderObject = cache.get(holderObjectObj);
                    if (cacheHolderObject == null) {
                        cacheHolderObject = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.insert(realm, holderObjectObj, cache);
                    }
                    table.setLink(columnInfo.holderObjectIndex, rowIndex, cacheHolderObject, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.startHeatingIndex, rowIndex, object1.realmGet$startHeating(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.initialStartHeatingIndex, rowIndex, object1.realmGet$initialStartHeating(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.experienceDurationIndex, rowIndex, object1.realmGet$experienceDuration(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.energyConsumedIndex, rowIndex, object1.realmGet$energyConsumed(), false);

                RealmList<PuffTimeStampObject> puffTimeStampsList = object1.realmGet$puffTimeStamps();
                if (puffTimeStampsList != null) {
                    OsList puffTimeStampsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.puffTimeStampsIndex);
                    for (PuffTimeStampObject puffTimeStampsItem : puffTimeStampsList) {
                        Long cacheItemIndexpuffTimeStamps = cache.get(puffTimeStampsItem);
                        if (cacheItemIndexpuffTimeStamps == null) {
                            cacheItemIndexpuffTimeStamps = com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.insert(realm, puffTimeStampsItem, cache);
                        }
                        puffTimeStampsOsList.addRow(cacheItemIndexpuffTimeStamps);
                    }
                }

                Table.nativeSetLong(tableNativePtr, columnInfo.puffCountIndex, rowIndex, object1.realmGet$puffCount(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.endOfHeatingReasonIndex, rowIndex, object1.realmGet$endOfHeatingReason(), false);
                String realmGet$softwareRevision = object1.realmGet$softwareRevision();
                if (realmGet$softwareRevision != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
                }
                String realmGet$holderSoftwareRevision = object1.realmGet$holderSoftwareRevision();
                if (realmGet$holderSoftwareRevision != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, realmGet$holderSoftwareRevision, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.creationTimeStampIndex, rowIndex, object1.realmGet$creationTimeStamp(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isSynchronizedIndex, rowIndex, object1.realmGet$isSynchronized(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.experienceIndexIndex, rowIndex, object1.realmGet$experienceIndex(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.chargerInitialTimeIndex, rowIndex, object1.realmGet$chargerInitialTime(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.chargerEpochTimeIndex, rowIndex, object1.realmGet$chargerEpochTime(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isStartTimeRecalculatedIndex, rowIndex, object1.realmGet$isStartTimeRecalculated(), false);
            }
        }
    }

    /**
     * Like insert, but an existing row with the same id is reused and every column is overwritten.
     * Null links and null strings are written as nulls so that no stale values remain.
     */
    public static long insertOrUpdate(Realm realm, ExperienceObject object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(ExperienceObject.class);
        long tableNativePtr = table.getNativePtr();
        ExperienceObjectColumnInfo columnInfo = (ExperienceObjectColumnInfo) realm.getSchema().getColumnInfo(ExperienceObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface object1 = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) object;
        Object primaryKeyValue = object1.realmGet$id();
        long rowIndex = -1;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object1.realmGet$id());
        }
        if (rowIndex == -1) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object1.realmGet$id());
        }
        // Cached before links, so cycles and shared references resolve to this row key.
        cache.put(object, rowIndex);
        ChargerObject chargerObjectObj = object1.realmGet$chargerObject();
        if (chargerObjectObj != null) {
            Long cacheChargerObject = cache.get(chargerObjectObj);
            if (cacheChargerObject == null) {
                cacheChargerObject = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.insertOrUpdate(realm, chargerObjectObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex, cacheChargerObject, false);
        } else {
            // Clears any link left from the earlier state of a reused row.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex);
        }
        HolderObject holderObjectObj = object1.realmGet$holderObject();
        if (holderObjectObj != null) {
            Long cacheHolderObject = cache.get(holderObjectObj);
            if (cacheHolderObject == null) {
                cacheHolderObject = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.insertOrUpdate(realm, holderObjectObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex, cacheHolderObject, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.startHeatingIndex, rowIndex, object1.realmGet$startHeating(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.initialStartHeatingIndex, rowIndex, object1.realmGet$initialStartHeating(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.experienceDurationIndex, rowIndex, object1.realmGet$experienceDuration(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.energyConsumedIndex, rowIndex, object1.realmGet$energyConsumed(), false);

        // The list is handled even when the source list is null. In that case the size check fails
        // and the stored list is emptied.
        OsList puffTimeStampsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.puffTimeStampsIndex);
        RealmList<PuffTimeStampObject> puffTimeStampsList = object1.realmGet$puffTimeStamps();
        if (puffTimeStampsList != null && puffTimeStampsList.size() == puffTimeStampsOsList.size()) {
            // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target lists are actually the same.
            int objects = puffTimeStampsList.size();
            for (int i = 0; i < objects; i++) {
                PuffTimeStampObject puffTimeStampsItem = puffTimeStampsList.get(i);
                Long cacheItemIndexpuffTimeStamps = cache.get(puffTimeStampsItem);
                if (cacheItemIndexpuffTimeStamps == null) {
                    cacheItemIndexpuffTimeStamps = com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.insertOrUpdate(realm, puffTimeStampsItem, cache);
                }
                puffTimeStampsOsList.setRow(i, cacheItemIndexpuffTimeStamps);
            }
        } else {
            // For example, a stored list of 2 against a source list of 3: the stored list is
            // emptied and refilled with 3 row keys, each taken from the cache or inserted or
            // updated through the PuffTimeStampObject proxy.
            puffTimeStampsOsList.removeAll();
            if (puffTimeStampsList != null) {
                for (PuffTimeStampObject puffTimeStampsItem : puffTimeStampsList) {
                    Long cacheItemIndexpuffTimeStamps = cache.get(puffTimeStampsItem);
                    if (cacheItemIndexpuffTimeStamps == null) {
                        cacheItemIndexpuffTimeStamps = com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.insertOrUpdate(realm, puffTimeStampsItem, cache);
                    }
                    puffTimeStampsOsList.addRow(cacheItemIndexpuffTimeStamps);
                }
            }
        }

        Table.nativeSetLong(tableNativePtr, columnInfo.puffCountIndex, rowIndex, object1.realmGet$puffCount(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.endOfHeatingReasonIndex, rowIndex, object1.realmGet$endOfHeatingReason(), false);
        String realmGet$softwareRevision = object1.realmGet$softwareRevision();
        if (realmGet$softwareRevision != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
        } else {
            // Writes null so a reused row does not keep its earlier revision string.
            Table.nativeSetNull(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, false);
        }
        String realmGet$holderSoftwareRevision = object1.realmGet$holderSoftwareRevision();
        if (realmGet$holderSoftwareRevision != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, realmGet$holderSoftwareRevision, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.creationTimeStampIndex, rowIndex, object1.realmGet$creationTimeStamp(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isSynchronizedIndex, rowIndex, object1.realmGet$isSynchronized(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.experienceIndexIndex, rowIndex, object1.realmGet$experienceIndex(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.chargerInitialTimeIndex, rowIndex, object1.realmGet$chargerInitialTime(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.chargerEpochTimeIndex, rowIndex, object1.realmGet$chargerEpochTime(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isStartTimeRecalculatedIndex, rowIndex, object1.realmGet$isStartTimeRecalculated(), false);
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate. Cached objects are skipped, managed objects of a realm with the
     * same path are recorded with their row key, and every other object overwrites or creates the
     * row for its id, with its links and list rewritten.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(ExperienceObject.class);
        long tableNativePtr = table.getNativePtr();
        ExperienceObjectColumnInfo columnInfo = (ExperienceObjectColumnInfo) realm.getSchema().getColumnInfo(ExperienceObject.class);
        long pkColumnIndex = columnInfo.idIndex;
        ExperienceObject object = null;
        while (objects.hasNext()) {
            object = (ExperienceObject) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface object1 = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) object;
                Object primaryKeyValue = object1.realmGet$id();
                long rowIndex = -1;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object1.realmGet$id());
                }
                if (rowIndex == -1) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object1.realmGet$id());
                }
                cache.put(object, rowIndex);
                ChargerObject chargerObjectObj = object1.realmGet$chargerObject();
                if (chargerObjectObj != null) {
                    Long cacheChargerObject = cache.get(chargerObjectObj);
                    if (cacheChargerObject == null) {
                        cacheChargerObject = com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.insertOrUpdate(realm, chargerObjectObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex, cacheChargerObject, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.chargerObjectIndex, rowIndex);
                }
                HolderObject holderObjectObj = object1.realmGet$holderObject();
                if (holderObjectObj != null) {
                    Long cacheHolderObject = cache.get(holderObjectObj);
                    if (cacheHolderObject == null) {
                        cacheHolderObject = com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.insertOrUpdate(realm, holderObjectObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex, cacheHolderObject, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.holderObjectIndex, rowIndex);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.startHeatingIndex, rowIndex, object1.realmGet$startHeating(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.initialStartHeatingIndex, rowIndex, object1.realmGet$initialStartHeating(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.experienceDurationIndex, rowIndex, object1.realmGet$experienceDuration(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.energyConsumedIndex, rowIndex, object1.realmGet$energyConsumed(), false);

                OsList puffTimeStampsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.puffTimeStampsIndex);
                RealmList<PuffTimeStampObject> puffTimeStampsList = object1.realmGet$puffTimeStamps();
                if (puffTimeStampsList != null && puffTimeStampsList.size() == puffTimeStampsOsList.size()) {
                    // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target lists are actually the same.
                    int objects1 = puffTimeStampsList.size();
                    for (int i = 0; i < objects1; i++) {
                        PuffTimeStampObject puffTimeStampsItem = puffTimeStampsList.get(i);
                        Long cacheItemIndexpuffTimeStamps = cache.get(puffTimeStampsItem);
                        if (cacheItemIndexpuffTimeStamps == null) {
                            cacheItemIndexpuffTimeStamps = com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.insertOrUpdate(realm, puffTimeStampsItem, cache);
                        }
                        puffTimeStampsOsList.setRow(i, cacheItemIndexpuffTimeStamps);
                    }
                } else {
                    puffTimeStampsOsList.removeAll();
                    if (puffTimeStampsList != null) {
                        for (PuffTimeStampObject puffTimeStampsItem : puffTimeStampsList) {
                            Long cacheItemIndexpuffTimeStamps = cache.get(puffTimeStampsItem);
                            if (cacheItemIndexpuffTimeStamps == null) {
                                cacheItemIndexpuffTimeStamps = com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.insertOrUpdate(realm, puffTimeStampsItem, cache);
                            }
                            puffTimeStampsOsList.addRow(cacheItemIndexpuffTimeStamps);
                        }
                    }
                }

                Table.nativeSetLong(tableNativePtr, columnInfo.puffCountIndex, rowIndex, object1.realmGet$puffCount(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.endOfHeatingReasonIndex, rowIndex, object1.realmGet$endOfHeatingReason(), false);
                String realmGet$softwareRevision = object1.realmGet$softwareRevision();
                if (realmGet$softwareRevision != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, realmGet$softwareRevision, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.softwareRevisionIndex, rowIndex, false);
                }
                String realmGet$holderSoftwareRevision = object1.realmGet$holderSoftwareRevision();
                if (realmGet$holderSoftwareRevision != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, realmGet$holderSoftwareRevision, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.holderSoftwareRevisionIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.creationTimeStampIndex, rowIndex, object1.realmGet$creationTimeStamp(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isSynchronizedIndex, rowIndex, object1.realmGet$isSynchronized(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.experienceIndexIndex, rowIndex, object1.realmGet$experienceIndex(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.chargerInitialTimeIndex, rowIndex, object1.realmGet$chargerInitialTime(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.chargerEpochTimeIndex, rowIndex, object1.realmGet$chargerEpochTime(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isStartTimeRecalculatedIndex, rowIndex, object1.realmGet$isStartTimeRecalculated(), false);
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, following links down to maxDepth. Beyond that
     * depth, links come back null. The cache maps each managed object to its copy and to the
     * shallowest depth at which it has been filled.
     */
    public static ExperienceObject createDetachedCopy(ExperienceObject realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // A null input, or one past the depth limit, gives null. For example, with maxDepth 0 the
        // root is copied, while its single links get depth 1 and therefore come back null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cached entry says the object was already copied, and at what depth.
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        ExperienceObject unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new ExperienceObject();
            cache.put(realmObject, new RealmObjectProxy.CacheData(currentDepth, unmanagedObject));
        } else {
            // If the object was met before at the same or a shallower depth, the earlier copy is
            // returned. For example, first met at depth 2 and now met at depth 1, the same copy is
            // filled again with minDepth 1, so its links reach one level deeper.
            if (currentDepth >= cachedObject.minDepth) {
                return (ExperienceObject) cachedObject.object;
            }
            unmanagedObject = (ExperienceObject) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface unmanagedCopy = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) unmanagedObject;
        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface realmSource = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) realmObject;
        // From here the cached copy is filled in place. When it is filled again at a shallower
        // depth, every field is written anew.
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());

        // Deep copy of chargerObject
        unmanagedCopy.realmSet$chargerObject(com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.createDetachedCopy(realmSource.realmGet$chargerObject(), currentDepth + 1, maxDepth, cache));

        // Deep copy of holderObject
        unmanagedCopy.realmSet$holderObject(com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.createDetachedCopy(realmSource.realmGet$holderObject(), currentDepth + 1, maxDepth, cache));
        unmanagedCopy.realmSet$startHeating(realmSource.realmGet$startHeating());
        unmanagedCopy.realmSet$initialStartHeating(realmSource.realmGet$initialStartHeating());
        unmanagedCopy.realmSet$experienceDuration(realmSource.realmGet$experienceDuration());
        unmanagedCopy.realmSet$energyConsumed(realmSource.realmGet$energyConsumed());

        // Deep copy of puffTimeStamps
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$puffTimeStamps(null);
        } else {
            RealmList<PuffTimeStampObject> managedpuffTimeStampsList = realmSource.realmGet$puffTimeStamps();
            RealmList<PuffTimeStampObject> unmanagedpuffTimeStampsList = new RealmList<PuffTimeStampObject>();
            unmanagedCopy.realmSet$puffTimeStamps(unmanagedpuffTimeStampsList);
            int nextDepth = currentDepth + 1;
            // Items are copied at the next depth, in list order. An item past the limit is added
            // as null.
            int size = managedpuffTimeStampsList.size();
            for (int i = 0; i < size; i++) {
                PuffTimeStampObject item = com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.createDetachedCopy(managedpuffTimeStampsList.get(i), nextDepth, maxDepth, cache);
                unmanagedpuffTimeStampsList.add(item);
            }
        }
        unmanagedCopy.realmSet$puffCount(realmSource.realmGet$puffCount());
        unmanagedCopy.realmSet$endOfHeatingReason(realmSource.realmGet$endOfHeatingReason());
        unmanagedCopy.realmSet$softwareRevision(realmSource.realmGet$softwareRevision());
        unmanagedCopy.realmSet$holderSoftwareRevision(realmSource.realmGet$holderSoftwareRevision());
        unmanagedCopy.realmSet$creationTimeStamp(realmSource.realmGet$creationTimeStamp());
        unmanagedCopy.realmSet$isSynchronized(realmSource.realmGet$isSynchronized());
        unmanagedCopy.realmSet$experienceIndex(realmSource.realmGet$experienceIndex());
        unmanagedCopy.realmSet$chargerInitialTime(realmSource.realmGet$chargerInitialTime());
        unmanagedCopy.realmSet$chargerEpochTime(realmSource.realmGet$chargerEpochTime());
        unmanagedCopy.realmSet$isStartTimeRecalculated(realmSource.realmGet$isStartTimeRecalculated());

        return unmanagedObject;
    }

    /**
     * Builds a proxy bound to the given row. The context is filled just before the constructor,
     * which reads it through realm$injectObjectContext, and it is cleared after the constructor
     * returns.
     */
    private static com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(ExperienceObject.class), false, Collections.<String>emptyList());
        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy obj = new com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Rewrites the existing object with every value of newObject, links and list included. All
     * values go into one builder and are applied together with updateExistingObject. The builder
     * is given no row, so the id added first identifies the target.
     */
    static ExperienceObject update(Realm realm, ExperienceObjectColumnInfo columnInfo, ExperienceObject realmObject, ExperienceObject newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface realmObjectTarget = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) realmObject;
        com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface realmObjectSource = (com_brarera_iqos_reader_storage_objects_ExperienceObjectRealmProxyInterface) newObject;
        Table table = realm.getTable(ExperienceObject.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$id());

        ChargerObject chargerObjectObj = realmObjectSource.realmGet$chargerObject();
        if (chargerObjectObj == null) {
            // A null source link is written as null, so any earlier link on the stored object is
            // removed.
            builder.addNull(columnInfo.chargerObjectIndex);
        } else {
            ChargerObject cacheChargerObject = (ChargerObject) cache.get(chargerObjectObj);
            if (cacheChargerObject != null) {
                builder.addObject(columnInfo.chargerObjectIndex, cacheChargerObject);
            } else {
                // Linked objects go through copyOrUpdate with update fixed to true, so targets are
                // always matched by their primary key and rewritten if they exist.
                builder.addObject(columnInfo.chargerObjectIndex, com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.copyOrUpdate(realm, (com_brarera_iqos_reader_storage_objects_ChargerObjectRealmProxy.ChargerObjectColumnInfo) realm.getSchema().getColumnInfo(ChargerObject.class), chargerObjectObj, true, cache, flags));
            }
        }

        HolderObject holderObjectObj = realmObjectSource.realmGet$holderObject();
        if (holderObjectObj == null) {
            builder.addNull(columnInfo.holderObjectIndex);
        } else {
            HolderObject cacheHolderObject = (HolderObject) cache.get(holderObjectObj);
            if (cacheHolderObject != null) {
                builder.addObject(columnInfo.holderObjectIndex, cacheHolderObject);
            } else {
                builder.addObject(columnInfo.holderObjectIndex, com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.copyOrUpdate(realm, (com_brarera_iqos_reader_storage_objects_HolderObjectRealmProxy.HolderObjectColumnInfo) realm.getSchema().getColumnInfo(HolderObject.class), holderObjectObj, true, cache, flags));
            }
        }
        builder.addInteger(columnInfo.startHeatingIndex, realmObjectSource.realmGet$startHeating());
        builder.addInteger(columnInfo.initialStartHeatingIndex, realmObjectSource.realmGet$initialStartHeating());
        builder.addInteger(columnInfo.experienceDurationIndex, realmObjectSource.realmGet$experienceDuration());
        builder.addInteger(columnInfo.energyConsumedIndex, realmObjectSource.realmGet$energyConsumed());

        RealmList<PuffTimeStampObject> puffTimeStampsList = realmObjectSource.realmGet$puffTimeStamps();
        // Builds a list of managed items in source order, each taken from the cache or copied or
        // updated recursively, then hands the whole list to the builder as the new list value.
        if (puffTimeStampsList != null) {
            RealmList<PuffTimeStampObject> puffTimeStampsManagedCopy = new RealmList<PuffTimeStampObject>();
            for (int i = 0; i < puffTimeStampsList.size(); i++) {
                PuffTimeStampObject puffTimeStampsItem = puffTimeStampsList.get(i);
                PuffTimeStampObject cachepuffTimeStamps = (PuffTimeStampObject) cache.get(puffTimeStampsItem);
                if (cachepuffTimeStamps != null) {
                    puffTimeStampsManagedCopy.add(cachepuffTimeStamps);
                } else {
                    puffTimeStampsManagedCopy.add(com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.copyOrUpdate(realm, (com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxy.PuffTimeStampObjectColumnInfo) realm.getSchema().getColumnInfo(PuffTimeStampObject.class), puffTimeStampsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.puffTimeStampsIndex, puffTimeStampsManagedCopy);
        } else {
            // A null source list is stored as an empty list.
            builder.addObjectList(columnInfo.puffTimeStampsIndex, new RealmList<PuffTimeStampObject>());
        }
        builder.addInteger(columnInfo.puffCountIndex, realmObjectSource.realmGet$puffCount());
        builder.addInteger(columnInfo.endOfHeatingReasonIndex, realmObjectSource.realmGet$endOfHeatingReason());
        builder.addString(columnInfo.softwareRevisionIndex, realmObjectSource.realmGet$softwareRevision());
        builder.addString(columnInfo.holderSoftwareRevisionIndex, realmObjectSource.realmGet$holderSoftwareRevision());
        builder.addInteger(columnInfo.creationTimeStampIndex, realmObjectSource.realmGet$creationTimeStamp());
        builder.addBoolean(columnInfo.isSynchronizedIndex, realmObjectSource.realmGet$isSynchronized());
        builder.addInteger(columnInfo.experienceIndexIndex, realmObjectSource.realmGet$experienceIndex());
        builder.addInteger(columnInfo.chargerInitialTimeIndex, realmObjectSource.realmGet$chargerInitialTime());
        builder.addInteger(columnInfo.chargerEpochTimeIndex, realmObjectSource.realmGet$chargerEpochTime());
        builder.addBoolean(columnInfo.isStartTimeRecalculatedIndex, realmObjectSource.realmGet$isStartTimeRecalculated());

        // Applies every collected value to the stored object at once. The method returns the proxy
        // passed in, which stays bound to that same row.
        builder.updateExistingObject();
        return realmObject;
    }

    /**
     * Returns null for a proxy whose object context has not yet been injected.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}

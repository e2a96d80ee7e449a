/*
 * Holds one set of error and warning codes read from a charger and its holder as a Realm row, and
 * turns it into a ChargerErrorRecord payload with client metadata for sync. The public getters and
 * setters only delegate to the realmGet$/realmSet$ accessors, so a managed Realm proxy that
 * overrides those accessors can serve and store values in the database instead of the plain
 * fields. A new object starts with isSynchronized false, and setSynchronized changes it. Equality
 * and hashing use the four error codes and the linked charger and holder, and nothing else.
 */
package com.brarera.iqos.reader.storage.objects;

import android.os.Build;

import com.brarera.iqos.helpers.webservices.sync.payload.ChargerErrorRecord;
import com.brarera.iqos.helpers.webservices.sync.payload.ClientMetadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Implements the Realm proxy interface so that every persisted field has a realmGet$/realmSet$
 * pair, and JsonSyncConvertible so the sync code can ask it for a ChargerErrorRecord.
 */
public class ErrorObject extends RealmObject implements JsonSyncConvertible<ChargerErrorRecord>,
        com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface {
    /**
     * Realm requires this key to be unique among stored ErrorObject rows; equals and hashCode
     * ignore it.
     */
    @PrimaryKey
    private int id;

    private ChargerObject chargerObject;

    private HolderObject holderObject;

    private long chargerError;

    private int holderOneError;

    private int holderOneWarning;

    private long holderOneSystemError;

    private long creationTimeStamp;

    /**
     * Sent unchanged as the device firmware in the sync metadata, null included.
     */
    private String softwareRevision;

    /**
     * Sent as the holder firmware in the sync metadata, with null replaced by an empty string;
     * toString leaves it out.
     */
    private String holderSoftwareRevision;

    /**
     * Part of the JsonSyncConvertible contract through setSynchronized; equals, hashCode and
     * toString ignore it.
     */
    private boolean isSynchronized;

    /**
     * When Realm builds a managed proxy, the object context must be injected before any accessor
     * runs, because the realmSet$ call below goes through the proxy.
     */
    public ErrorObject() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every new record, managed or not, starts out marked as not synchronized.
        realmSet$isSynchronized(false);
    }

    /**
     * Builds the record from this row plus the serial number, user flag and authHash, then
     * attaches metadata from this row's firmware revisions, the given app version and terms, and
     * the host device's OS details. Any exception in these steps is printed and the method returns
     * null, so callers must handle a null result.
     */
    @Override
    public ChargerErrorRecord convertToJson(String chargerSerialNumber,
                                             String applicationVersion, boolean isUserEnabled, String authHash,List<ClientMetadata.TermsEntry> termsAndConditions) {
        ClientMetadata metadata = new ClientMetadata();
        try {
            // The record is built inside the try, so a failure in the ChargerErrorRecord
            // constructor also ends in a null return rather than a thrown exception.
            ChargerErrorRecord chargerErrorRecord = new ChargerErrorRecord(this, chargerSerialNumber, isUserEnabled,authHash);
            // The application code field gets the same authHash that was passed to the record
            // constructor.
            metadata.setApplicationCode(authHash);
            metadata.setDeviceFirmware(realmGet$softwareRevision());
            // A row with no holder revision sends "" rather than null; the device revision on the
            // line above gets no such replacement.
            metadata.setHolderFirmware(realmGet$holderSoftwareRevision() != null ? realmGet$holderSoftwareRevision() : "");
            metadata.setApplicationVersion(applicationVersion);
            // The OS field is the release string prefixed by "Android ", for example release "13"
            // gives "Android 13".
            metadata.setApplicationHostOs("Android " + android.os.Build.VERSION.RELEASE);
            metadata.setApplicationHostOsModel(Build.MODEL);
            metadata.setApplicationHostOsManufacturer(Build.MANUFACTURER);
            // The connection type is always reported as "BLE", whatever link was used.
            metadata.setDeviceConnection("BLE");
            metadata.setTermsAndConditions(termsAndConditions);
            chargerErrorRecord.setMetadata(metadata);
            return chargerErrorRecord;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two rows with different ids, timestamps, revisions or sync flags are still equal if their
     * codes and linked objects match. Because getClass must match exactly, a Realm proxy instance
     * and a plain ErrorObject are never equal, even with the same values.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final ErrorObject that = (ErrorObject) o;

        if (this.realmGet$chargerError() != that.realmGet$chargerError()) {
            return false;
        }

        if (this.realmGet$holderOneError() != that.realmGet$holderOneError()) {
            return false;
        }

        if (this.realmGet$holderOneWarning() != that.realmGet$holderOneWarning()) {
            return false;
        }

        if (this.realmGet$holderOneSystemError() != that.realmGet$holderOneSystemError()) {
            return false;
        }

        // Null-safe check: two null chargers count as equal, and one null against one non-null
        // does not.
        if (this.realmGet$chargerObject() != null ? !this.realmGet$chargerObject().equals(that.realmGet$chargerObject()) :
                that.realmGet$chargerObject() != null) {
            return false;
        }

        return this.realmGet$holderObject() != null ? this.realmGet$holderObject().equals(that.realmGet$holderObject()) : that.realmGet$holderObject() == null;
    }

    public long getChargerError() {
        return this.realmGet$chargerError();
    }

    public ChargerObject getChargerObject() {
        return this.realmGet$chargerObject();
    }

    public long getCreationTimeStamp() {
        return this.realmGet$creationTimeStamp();
    }

    public HolderObject getHolderObject() {
        return this.realmGet$holderObject();
    }

    public int getHolderOneError() {
        return this.realmGet$holderOneError();
    }

    public long getHolderOneSystemError() {
        return this.realmGet$holderOneSystemError();
    }

    public int getHolderOneWarning() {
        return this.realmGet$holderOneWarning();
    }

    public int getId() {
        return this.realmGet$id();
    }

    public String getSoftwareRevision() {
        return this.realmGet$softwareRevision();
    }

    /**
     * Uses exactly the fields that equals compares, so equal objects always get equal hashes; the
     * 31 multiplier makes the result depend on the field order.
     */
    @Override
    public int hashCode() {
        int result = this.realmGet$chargerObject() != null ? this.realmGet$chargerObject().hashCode() : 0;
        result = 31 * result + (this.realmGet$holderObject() != null ? this.realmGet$holderObject().hashCode() : 0);
        // A long is folded into an int by XOR of its high and low halves; for example,
        // chargerError 0x100000002 gives 0x2 ^ 0x1 = 3.
        result = 31 * result + (int) (this.realmGet$chargerError() ^ (this.realmGet$chargerError() >>> 32));
        result = 31 * result + this.realmGet$holderOneError();
        result = 31 * result + this.realmGet$holderOneWarning();
        result = 31 * result + (int) (this.realmGet$holderOneSystemError() ^ (this.realmGet$holderOneSystemError() >>> 32));

        return result;
    }

    public boolean isSynchronized() {
        return this.realmGet$isSynchronized();
    }

    /**
     * The realmGet$ accessors read the plain fields on an unmanaged object; a managed proxy
     * overrides them to read from Realm.
     */
    @Override
    public long realmGet$chargerError() {
        return this.chargerError;
    }

    @Override
    public ChargerObject realmGet$chargerObject() {
        return this.chargerObject;
    }

    @Override
    public long realmGet$creationTimeStamp() {
        return this.creationTimeStamp;
    }

    @Override
    public HolderObject realmGet$holderObject() {
        return this.holderObject;
    }

    @Override
    public int realmGet$holderOneError() {
        return this.holderOneError;
    }

    @Override
    public long realmGet$holderOneSystemError() {
        return this.holderOneSystemError;
    }

    @Override
    public int realmGet$holderOneWarning() {
        return this.holderOneWarning;
    }

    @Override
    public String realmGet$holderSoftwareRevision() {
        return this.holderSoftwareRevision;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public boolean realmGet$isSynchronized() {
        return this.isSynchronized;
    }

    @Override
    public String realmGet$softwareRevision() {
        return this.softwareRevision;
    }

    /**
     * The realmSet$ mutators write the plain fields; on a managed proxy they write to Realm, which
     * needs an open write transaction.
     */
    @Override
    public void realmSet$chargerError(final long chargerError) {
        this.chargerError = chargerError;
    }

    @Override
    public void realmSet$chargerObject(final ChargerObject chargerObject) {
        this.chargerObject = chargerObject;
    }

    @Override
    public void realmSet$creationTimeStamp(final long creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
    }

    @Override
    public void realmSet$holderObject(final HolderObject holderObject) {
        this.holderObject = holderObject;
    }

    @Override
    public void realmSet$holderOneError(final int holderOneError) {
        this.holderOneError = holderOneError;
    }

    @Override
    public void realmSet$holderOneSystemError(final long holderOneSystemError) {
        this.holderOneSystemError = holderOneSystemError;
    }

    @Override
    public void realmSet$holderOneWarning(final int holderOneWarning) {
        this.holderOneWarning = holderOneWarning;
    }

    @Override
    public void realmSet$holderSoftwareRevision(final String holderSoftwareRevision) {
        this.holderSoftwareRevision = holderSoftwareRevision;
    }

    @Override
    public void realmSet$id(final int id) {
        this.id = id;
    }

    @Override
    public void realmSet$isSynchronized(final boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    @Override
    public void realmSet$softwareRevision(final String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    public void setChargerError(final long chargerError) {
        this.realmSet$chargerError(chargerError);
    }

    public void setChargerObject(final ChargerObject chargerObject) {
        this.realmSet$chargerObject(chargerObject);
    }

    public void setCreationTimeStamp(final long creationTimeStamp) {
        this.realmSet$creationTimeStamp(creationTimeStamp);
    }

    public void setHolderObject(final HolderObject holderObject) {
        this.realmSet$holderObject(holderObject);
    }

    public void setHolderOneError(final int holderOneError) {
        this.realmSet$holderOneError(holderOneError);
    }

    public void setHolderOneSystemError(final long holderOneSystemError) {
        this.realmSet$holderOneSystemError(holderOneSystemError);
    }

    public void setHolderOneWarning(final int holderOneWarning) {
        this.realmSet$holderOneWarning(holderOneWarning);
    }

    public void setHolderSoftwareRevision(final String holderSoftwareRevision) {
        this.realmSet$holderSoftwareRevision(holderSoftwareRevision);
    }

    public void setId(final int id) {
        this.realmSet$id(id);
    }

    public void setSoftwareRevision(final String softwareRevision) {
        this.realmSet$softwareRevision(softwareRevision);
    }

    @Override
    public void setSynchronized(final boolean isSynchronized) {
        this.realmSet$isSynchronized(isSynchronized);
    }

    /**
     * Linked charger and holder are printed through their own toString; revisions and the sync
     * flag are left out.
     */
    @Override
    public String toString() {
        return "ErrorObject{" +
                "id=" + this.realmGet$id() +
                ", chargerObject=" + this.realmGet$chargerObject() +
                ", holderObject=" + this.realmGet$holderObject() +
                ", chargerError=" + this.realmGet$chargerError() +
                ", holderOneError=" + this.realmGet$holderOneError() +
                ", holderOneWarning=" + this.realmGet$holderOneWarning() +
                ", holderOneSystemError=" + this.realmGet$holderOneSystemError() +
                ", creationTimeStamp=" + this.realmGet$creationTimeStamp() +
                '}';
    }
}

/*
 * Persists a Realm snapshot of a charger's lifetime totals (energy, recharge count and clean
 * count), linked to its ChargerObject. It also stores the device and holder firmware revisions and
 * a flag marking whether it has been synchronised. convertToJson turns the snapshot into a
 * ChargerLifeRecord and attaches ClientMetadata describing the app and the phone. Equality and
 * hashing cover only the three totals and the linked charger.
 */
package com.brarera.iqos.reader.storage.objects;

import android.os.Build;

import com.brarera.iqos.helpers.webservices.sync.payload.ChargerLifeRecord;
import com.brarera.iqos.helpers.webservices.sync.payload.ClientMetadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class ChargerLifeDataObject extends RealmObject implements JsonSyncConvertible<ChargerLifeRecord> {

    /**
     * Primary key chosen by the caller through setId; it defaults to 0 and plays no part in equals
     * or hashCode.
     */
    @PrimaryKey
    private int id;
    private ChargerObject chargerObject;
    private long totalEnergy;
    private int totalNumberOfRecharging;
    private int totalNumberOfCleans;
    private long creationTimeStamp;
    /**
     * Starts false and is set through setSynchronized, which JsonSyncConvertible declares.
     */
    private boolean isSynchronized;
    private String softwareRevision;
    private String holderSoftwareRevision;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public ChargerLifeDataObject() {
        this.isSynchronized = false;
    }

    public int getId() {
        return id;
    }

    @Override
    public ChargerLifeRecord convertToJson(String phoneNumber, String applicationVersion, boolean mobileDataActive, String operatorCode, List<ClientMetadata.TermsEntry> terms) {
        ClientMetadata metadata = new ClientMetadata();
        try {
            ChargerLifeRecord record = new ChargerLifeRecord(this, phoneNumber, mobileDataActive, operatorCode);
            metadata.setApplicationCode(operatorCode);
            metadata.setDeviceFirmware(getSoftwareRevision());
            metadata.setHolderFirmware(holderSoftwareRevision != null ? holderSoftwareRevision : "");
            metadata.setApplicationVersion(applicationVersion);
            metadata.setApplicationHostOs("Android " + Build.VERSION.RELEASE);
            metadata.setApplicationHostOsModel(Build.MODEL);
            metadata.setApplicationHostOsManufacturer(Build.MANUFACTURER);
            metadata.setDeviceConnection("BLE");
            metadata.setTermsAndConditions(terms);
            record.setMetadata(metadata);
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChargerLifeDataObject that = (ChargerLifeDataObject) o;

        if (totalEnergy != that.totalEnergy) {
            return false;
        }
        if (totalNumberOfRecharging != that.totalNumberOfRecharging) {
            return false;
        }
        if (totalNumberOfCleans != that.totalNumberOfCleans) {
            return false;
        }
        return chargerObject != null ? chargerObject.equals(that.chargerObject) : that.chargerObject == null;
    }

    public ChargerObject getChargerObject() {
        return chargerObject;
    }

    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public long getTotalEnergy() {
        return totalEnergy;
    }


    public int getTotalNumberOfCleans() {
        return totalNumberOfCleans;
    }


    public int getTotalNumberOfRecharging() {
        return totalNumberOfRecharging;
    }

    @Override
    public int hashCode() {
        int result = chargerObject != null ? chargerObject.hashCode() : 0;
        result = 31 * result + (int) (totalEnergy ^ (totalEnergy >>> 32));
        result = 31 * result + totalNumberOfRecharging;
        result = 31 * result + totalNumberOfCleans;
        return result;
    }

    public boolean isSynchronized() {
        return isSynchronized;
    }

    public void setChargerObject(ChargerObject chargerObject) {
        this.chargerObject = chargerObject;
    }

    public void setCreationTimeStamp(long creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
    }

    public void setId(int id) {this.id = id;}

    @Override
    public void setSynchronized(boolean aSynchronized) {
        isSynchronized = aSynchronized;
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    public void setTotalEnergy(long totalEnergy) {
        this.totalEnergy = totalEnergy;
    }

    public void setTotalNumberOfCleans(int totalNumberOfCleans) {
        this.totalNumberOfCleans = totalNumberOfCleans;
    }

    public void setTotalNumberOfRecharging(int totalNumberOfRecharging) {
        this.totalNumberOfRecharging = totalNumberOfRecharging;
    }

    public void setHolderSoftwareRevision(String holderSoftwareRevision) {
        this.holderSoftwareRevision = holderSoftwareRevision;
    }

    @Override
    public String toString() {
        return "ChargerLifeDataObject{" +
                "id=" + id +
                ", chargerObject=" + chargerObject +
                ", totalEnergy=" + totalEnergy +
                ", totalNumberOfRecharging=" + totalNumberOfRecharging +
                ", totalNumberOfCleans=" + totalNumberOfCleans +
                ", creationTimeStamp=" + creationTimeStamp +
                '}';
    }
}

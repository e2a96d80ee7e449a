/*
 * Records charger lifetime statistics (total energy, recharges and cleans) as
 * ChargerLifeDataObject rows linked to a ChargerObject found by serial number. recordLifeData
 * takes ids from an in-memory counter seeded once from the database. It stores a row only when no
 * existing row has the same three totals, so repeated readings of unchanged statistics add
 * nothing. The class extends the raw RealmRepository type, and its save override delegates to
 * saveLifeData.
 */
package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.objects.ChargerLifeDataObject;
import com.brarera.iqos.reader.storage.objects.ChargerObject;
import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;

import io.realm.RealmModel;

public class ChargerLifeDataRepository extends RealmRepository {

    private static final String tag = "b";
    private static ChargerLifeDataRepository instance;
    /**
     * Next id to hand out; -1 means not yet seeded from the database. It lives only in this
     * instance, so a new instance seeds it again.
     */
    private int nextId;

    private ChargerLifeDataRepository() {
        this.nextId = -1;
    }

    /**
     * Double-checked creation: the class lock is taken only while instance is still null.
     */
    public static ChargerLifeDataRepository getInstance() {
        if ( instance == null ) {
            synchronized ( ChargerLifeDataRepository.class ) {
                if ( instance == null ) {
                    instance = new ChargerLifeDataRepository();
                }
            }
        }
        return instance;
    }

    public boolean saveLifeData( ChargerLifeDataObject data ) {
        return false;
    }

    public synchronized boolean recordLifeData( ChargerStatistics statistics, ChargerDevice charger ) {
        openRealm();
        try {
            // Seconds since the epoch, the same unit deleteBefore compares against
            // creationTimeStamp.
            long currentTime = System.currentTimeMillis() / 1000;
            ChargerLifeDataObject data = new ChargerLifeDataObject();
            // Seeded on first use from RealmHelper.getIdNumber, then incremented once per call: a
            // seed of 40 gives ids 40, 41 and 42 on three calls. An id is consumed even when the
            // row is later skipped as a duplicate.
            if ( this.nextId == -1 ) {
                this.nextId = RealmHelper.getIdNumber( ChargerLifeDataObject.class, this.helper.realm );
            }
            int i = this.nextId;
            this.nextId = i + 1;
            data.setId( i );
            data.setCreationTimeStamp( currentTime );
            data.setTotalEnergy( statistics.getTotalEnergy() );
            data.setTotalNumberOfCleans( statistics.getTotalNumberOfCleans() );
            data.setTotalNumberOfRecharging( statistics.getTotalNumberOfRecharging() );
            final String serialNumber = charger.getSerialNumber();
            ChargerObject obj = this.helper.realm.where( ChargerObject.class ).equalTo( "serialNumber", serialNumber ).findFirst();
            // An unknown serial gets a new unmanaged ChargerObject, which copyOrUpdateToRealm
            // saves together with the life data row.
            if ( obj == null ) {
                obj = new ChargerObject();
                obj.setCreationTimeStamp( currentTime );
                obj.setSerialNumber( serialNumber );
            }
            data.setChargerObject( obj );
            data.setSoftwareRevision( charger.getSoftwareRevision() );
            data.setHolderSoftwareRevision( charger.getHolderSoftwareRevision() );
            // The duplicate check spans the whole table: any existing row with equal totals, for
            // any charger, suppresses the insert, and the method still returns true.
            if ( this.helper.realm.where( ChargerLifeDataObject.class )
                    .equalTo( "totalEnergy", Long.valueOf( data.getTotalEnergy() ) )
                    .equalTo( "totalNumberOfRecharging", Integer.valueOf( data.getTotalNumberOfRecharging() ) )
                    .equalTo( "totalNumberOfCleans", Integer.valueOf( data.getTotalNumberOfCleans() ) )
                    .findAll()
                    .isEmpty() ) {
                try {
                    beginTransaction();
                    copyOrUpdateToRealm( data );
                    commitTransaction();
                } catch ( Exception e ) {
                    cancelTransaction();
                    return false;
                }
            }
            return true;
        } finally {
            closeRealm();
        }
    }

    @Override
    public boolean save( RealmModel model ) {
        return saveLifeData( (ChargerLifeDataObject) model );
    }
}

package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.objects.HolderLifeDataObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;
import com.brarera.iqossdk.sdk.scp.model.ScpOptions;

import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * Stores holder lifetime counters, skipping a reading whose counters match a stored one.
 */
public class HolderLifeDataDao extends RealmRepository {

    private static final String TAG = "l";

    private static volatile int idCounter = -1;

    private static HolderLifeDataDao instance;

    private HolderLifeDataDao() {
        super();
    }

    public static HolderLifeDataDao getInstance() {
        if (instance == null) {
            synchronized (HolderLifeDataDao.class) {
                if (instance == null) {
                    instance = new HolderLifeDataDao();
                }
            }
        }
        return instance;
    }

    /**
     * Not synchronized. The realm is opened only when helper is null, but it is always closed.
     * Returns true only when the record was inserted.
     */
    public boolean saveIfNotDuplicate(final HolderLifeDataObject lifeData) {
        if (helper == null) openRealm();
        if (HolderLifeDataDao.idCounter == -1) {
            HolderLifeDataDao.idCounter = RealmHelper.getIdNumber(HolderLifeDataObject.class, helper.realm);
        }
        // An id is used up even when the record turns out to be a duplicate, so stored ids can
        // have gaps.
        lifeData.setId(HolderLifeDataDao.idCounter++);
        // A duplicate means all four counters are equal. Holder and revisions are not compared, so
        // equal totals from another holder are not stored.
        RealmResults<HolderLifeDataObject> lifeDataObjects = helper.realm.where(HolderLifeDataObject.class)
                .equalTo("totalEnergyExperience", lifeData.getTotalEnergyExperience())
                .equalTo("totalEnergyCleaning", lifeData.getTotalEnergyCleaning())
                .equalTo("numberOfExperiences", lifeData.getNumberOfExperiences())
                .equalTo("numberOfCleaning", lifeData.getNumberOfCleaning())
                .findAll();
        boolean isInserted = false;
        try {
            if (lifeDataObjects.isEmpty()) {
                beginTransaction();
                copyToRealm(lifeData);
                commitTransaction();
                isInserted = true;
            }
        } catch (Exception ex) {
            cancelTransaction();
        } finally {
            closeRealm();
        }
        return isInserted;
    }

    public synchronized boolean saveLifeData(final ScpOptions options, final HolderDevice holder, final ChargerDevice charger) {
        openRealm();
        final long currentTimestamp = System.currentTimeMillis()/1000L;
        final HolderLifeDataObject lifeData = new HolderLifeDataObject();
        lifeData.setCreationTimeStamp(currentTimestamp);
        lifeData.setNumberOfCleaning(options.getNumberOfCleaning());
        lifeData.setTotalEnergyCleaning(options.getTotalEnergyCleaning());
        lifeData.setNumberOfExperiences(options.getNumberOfExperiences());
        lifeData.setTotalEnergyExperience(options.getTotalEnergyExperience());

        // Without a holder, device number 0 is used, so all such readings share one holder row.
        final long deviceNr = holder == null ? 0 : holder.getDeviceNumber();
        HolderObject holderObject = helper.realm.where(HolderObject.class)
                .equalTo("deviceNumber", deviceNr)
                .findFirst();
        if (holderObject == null) {
            holderObject = new HolderObject();
            holderObject.setCreationTimeStamp(currentTimestamp);
            holderObject.setDeviceNumber(deviceNr);
            if (holder != null) {
                holderObject.setHolderSerialNumber(holder.getSerialNumber());
            }
        } else if (holderObject.getHolderSerialNumber() == null && holder != null){
            // An existing holder gets a serial number only when it has none yet.
            beginTransaction();
            holderObject.setHolderSerialNumber(holder.getSerialNumber());
            commitTransactionSafely();
        }
        lifeData.setHolderObject(holderObject);
        lifeData.setSoftwareRevision(charger.getSoftwareRevision());
        lifeData.setHolderSoftwareRevision(charger.getHolderSoftwareRevision());

        // saveIfNotDuplicate closes the realm opened above.
        return saveIfNotDuplicate(lifeData);
    }

    @Override
    public boolean save(RealmModel item) {
        return saveIfNotDuplicate((HolderLifeDataObject) item);
    }

}

/*
 * Stores heating-session records read from a charger in Realm, turns device-relative start times
 * into absolute ones, and later hands unsynced records out as JSON. saveExperience builds an
 * ExperienceObject, links it to a ChargerObject, a HolderObject and PuffTimeStampObjects (reusing
 * stored ones found by key), and stores it only if no stored experience has the same startHeating.
 * A record saved while the charger epoch is unknown keeps its raw start time and is not flagged as
 * recalculated. recalculateStartTimes adds the epoch once it is known. collectUnsyncedJson returns
 * only flagged, unsynchronized records. Every public method except getInstance, validateExperience
 * and save is synchronized on the singleton, and each one works between openRealm and closeRealm.
 */
package com.brarera.iqos.reader.storage.charger;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.brarera.iqos.helpers.webservices.sync.payload.ExperienceRecord;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.ExperienceIndexRange;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.objects.ChargerObject;
import com.brarera.iqos.reader.storage.objects.ExperienceObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;
import com.brarera.iqos.reader.storage.objects.PuffTimeStampObject;
import com.brarera.iqossdk.sdk.scp.model.Record;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ExperienceDao extends RealmRepository {

    private static final String TAG = "i";

    private static volatile ExperienceDao instance;

    /**
     * Next id to give an experience; -1 means it hasn't been seeded from the store yet. It is
     * static, so the value carries over between calls.
     */
    private static int idCounter = -1;

    private ExperienceDao() {
        super();
    }

    /**
     * Must run inside a transaction, because it may delete or modify a managed object. The stored
     * initialStartHeating still holds the raw device time, so adding the epoch gives the absolute
     * time, for example epoch 5000 plus 250 gives 5250. If another experience already has that
     * time, this record is deleted as a duplicate; otherwise both time fields become absolute and
     * the record is flagged.
     */
    private void updateStartHeating(final ChargerDevice charger, final ExperienceObject experienceObject) {
        final long startHeating = charger.getEpoch() + experienceObject.getInitialStartHeating();
        if (hasStartHeating(startHeating)) {
            experienceObject.deleteFromRealm();
        } else {
            experienceObject.setStartHeating(startHeating);
            experienceObject.setInitialStartHeating(startHeating);
            experienceObject.setStartTimeRecalculated(true);
        }
    }

    private void updateStartHeatingAll(final List<ExperienceObject> experiences, final ChargerDevice charger, final Realm realm) {
        Stream.of(experiences).forEach(experience -> this.updateStartHeating(charger, experience));
    }

    /**
     * Counts experiences with exactly this startHeating on helper.realm, so the realm must already
     * be open; this value is the duplicate key for experiences.
     */
    private boolean hasStartHeating(long startHeating) {
        return helper.realm.where(ExperienceObject.class).equalTo("startHeating", startHeating).count() != 0;
    }

    /**
     * The caller has already checked that the charger serial is non-null; the experience is
     * expected to carry a ChargerObject.
     */
    private static boolean belongsToCharger(ChargerDevice charger, ExperienceObject experience) {
        return charger.getSerialNumber().equals(experience.getChargerObject().getSerialNumber());
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance.
     */
    public static ExperienceDao getInstance() {
        if (instance == null) {
            synchronized (ExperienceDao.class) {
                if (instance == null) {
                    instance = new ExperienceDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the JSON form of the stored experience, or null when an experience with the same
     * startHeating already exists or any step throws.
     */
    public synchronized ExperienceRecord saveExperience(ChargerDevice charger, Record experience, ExperienceIndexRange indexRange) {
        ExperienceRecord experienceRecord = null;
        openRealm();
        try {
            // Creation timestamps are in seconds, not milliseconds.
            final long currentTimeStamp = System.currentTimeMillis() / 1000;
            final ExperienceObject exp = new ExperienceObject();
            final int experienceIndex = experience.getRecordInfo().getIndex();
            exp.setExperienceIndex(experienceIndex);
            final String chargerSerialNumber = charger.getSerialNumber();

            ChargerObject chargerObj = helper.realm.where(ChargerObject.class)
                    .equalTo("serialNumber", chargerSerialNumber).findFirst();

            // A new charger object is not stored on its own here; it is only attached to exp.
            if (chargerObj == null) {
                chargerObj = new ChargerObject();
                chargerObj.setCreationTimeStamp(currentTimeStamp);
                chargerObj.setSerialNumber(chargerSerialNumber);
            }
            exp.setChargerObject(chargerObj);

            exp.setSoftwareRevision(charger.getSoftwareRevision());

            exp.setHolderSoftwareRevision(charger.getHolderSoftwareRevision());

            final long deviceNr = experience.getDeviceNumber();
            HolderObject holder = helper.realm.where(HolderObject.class).equalTo("deviceNumber", deviceNr).findFirst();
            final HolderDevice holderDevice = charger.getHolderDevice();
            // A holder found by deviceNumber is reused. A new one gets the holder serial number
            // only when the charger's current holder has the same device number as the record.
            if (holder == null) {
                holder = new HolderObject();
                holder.setCreationTimeStamp(currentTimeStamp);
                holder.setDeviceNumber(deviceNr);
                if (holderDevice != null
                        && deviceNr == holderDevice.getDeviceNumber()) {
                    holder.setHolderSerialNumber(holderDevice.getSerialNumber());
                }
            } else if (holderDevice != null && deviceNr == holderDevice.getDeviceNumber()) {
                beginTransaction();
                holder.setHolderSerialNumber(holderDevice.getSerialNumber());
                commitTransactionSafely();
            }
            exp.setHolderObject(holder);

            final short puffCount = experience.getPuffCount();
            // The counter is seeded once from RealmHelper.getIdNumber and then increases for every
            // record built, including records later skipped as duplicates.
            if (idCounter == -1) {
                idCounter = RealmHelper.getIdNumber(ExperienceObject.class, helper.realm);
            }
            exp.setId(idCounter++);
            Long epoch = charger.getEpoch();
            // Without an index range, no correction is subtracted from the last sync time.
            exp.setChargerInitialTime(charger.getLastSyncTime() - (indexRange != null ? indexRange.getTimeCorrection() : 0));
            exp.setChargerEpochTime(epoch == null ? 0 : epoch);
            // The time correction comes from the range, or from the charger's last-seen time when
            // there is no range. With start 100, epoch 5000 and correction 200: if 100 + 200 is
            // not more than lastSync + 600, startHeating is 200 + 5100 = 5300; if the correction
            // is large enough to pass that limit, startHeating stays 5100. initialStartHeating is
            // always 5100.
            if (epoch != null) {
                final long initialStartHeating = experience.getStartTime() + epoch;
                Long correction = indexRange != null ? indexRange.getTimeCorrection() : charger.getLastSeenTime();
                if (experience.getStartTime() + correction > charger.getLastSyncTime() + 600) {
                    exp.setStartHeating(initialStartHeating);
                } else {
                    exp.setStartHeating(correction + initialStartHeating);
                }
                exp.setInitialStartHeating(initialStartHeating);
                exp.setStartTimeRecalculated(true);
            } else {
                // With no epoch the raw device start time is kept and the record isn't flagged
                // here. This lets recalculateStartTimes select it later, and collectUnsyncedJson
                // skips it until then.
                exp.setStartHeating(experience.getStartTime());
                exp.setInitialStartHeating(experience.getStartTime());
            }
            exp.setEnergyConsumed(experience.getEnergyConsumed());
            exp.setExperienceDuration(experience.getDuration());
            exp.setPuffCount(puffCount);
            exp.setEndOfHeatingReason(experience.getEndOfHeatingReason());
            exp.setCreationTimeStamp(currentTimeStamp);
            RealmList<PuffTimeStampObject> puffTimeStamps = new RealmList<>();
            // Puff timestamps are matched by value, so experiences with the same timestamp share
            // one stored PuffTimeStampObject.
            for (int puff : experience.getPuffTimeStamps()) {
                PuffTimeStampObject puffTime = helper.realm.where(PuffTimeStampObject.class)
                        .equalTo("puffTimeStamp", puff).findFirst();
                if (puffTime == null) {
                    puffTime = new PuffTimeStampObject();
                    puffTime.setPuffTimeStamp(puff);
                }
                puffTimeStamps.add(puffTime);
            }
            exp.setPuffTimeStamps(puffTimeStamps);

            // A record whose startHeating is already stored is dropped silently, and the method
            // then returns null.
            if (!hasStartHeating(exp.getStartHeating())) {
                beginTransaction();
                copyOrUpdateToRealm(exp);
                commitTransaction();
                experienceRecord = exp.convertToJson(null, null, false, null, null);
            }
        } catch (Exception e) {
            // A failure also cancels any open transaction, so the write is not committed.
            e.printStackTrace();
            cancelTransaction();
        } finally {
            closeRealm();
        }
        return experienceRecord;
    }

    public boolean validateExperience(ExperienceObject item) {
        return false;
    }

    @Override
    public synchronized List collectUnsyncedJson(Class realmType, String consumerKey, String consumerSecret, boolean performSigning, String edpKey, List edpAvailability) {
        List result = new ArrayList();
        try {
            openRealm();
            RealmResults<ExperienceObject> experiences = helper.realm
                    .where(realmType)
                    .equalTo("isSynchronized", false)
                    .equalTo("isStartTimeRecalculated", true)
                    .findAll();
            int numberOfRecords = 0;
            int maxRecords = RealmHelper.getConsumptionMaxRecordsInRequest();
            while (numberOfRecords < experiences.size() && numberOfRecords < maxRecords) {
                ExperienceObject exp = experiences.get(numberOfRecords);
                // A null entry still uses up one slot of the limit.
                if (exp != null) {
                    result.add(exp.convertToJson(consumerKey, consumerSecret, performSigning, edpKey, edpAvailability));
                }
                numberOfRecords++;
            }
        } finally {
            closeRealm();
        }
        return result;
    }

    @Override
    public boolean save(RealmModel item) {
        return validateExperience((ExperienceObject) item);
    }

    /**
     * Needs both the epoch and the serial number, otherwise it returns false without opening the
     * realm. It loads every experience not yet recalculated and filters them in memory by the
     * charger's serial. It returns true when at least one matched, even if some of them were
     * deleted as duplicates.
     */
    public synchronized boolean recalculateStartTimes(ChargerDevice charger) {
        if (charger.getEpoch() != null && charger.getSerialNumber() != null) {
            openRealm();
            try {
                RealmResults<ExperienceObject> realmResults = helper.realm.where(ExperienceObject.class)
                        .equalTo("isStartTimeRecalculated", false)
                        .findAll();

                List<ExperienceObject> experiences = Stream.of(realmResults)
                        .filter(experience -> belongsToCharger(charger, experience))
                        .collect(Collectors.toList());
                if (!experiences.isEmpty()) {
                    // executeTransaction wraps all updates and deletions in one Realm transaction.
                    helper.realm.executeTransaction(realm -> this.updateStartHeatingAll(experiences, charger, realm));
                    return true;
                }
            } finally {
                closeRealm();
            }
        }
        return false;
    }
}

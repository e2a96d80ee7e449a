/*
 * Tracks, per charger, the window of record indices still to be read from the charger's record
 * memory, and updates that window's progress. saveRange derives a window from a Sample through
 * buildRange. It returns the charger's latest stored window when that window is unchanged;
 * otherwise it stores a new window with the next id and the device's last-seen time as its time
 * correction. getIncompleteRanges lists the windows not yet completed. updateCheckedCount and
 * markCompleted change a stored window found by its range id. Public methods are synchronized on
 * the singleton and open and close the realm themselves.
 */
package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.ExperienceIndexRange;
import com.brarera.iqos.reader.storage.objects.ExperienceIndexRangeToReadObject;
import com.brarera.iqossdk.sdk.scp.model.Sample;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class ExperienceIndexRangeDao extends RealmRepository<ExperienceIndexRangeToReadObject> {

    private static final String TAG = "j";

    /**
     * Reloaded from RealmHelper.getIdNumber at the start of every saveRange call.
     */
    private static volatile int idCounter = -1;

    /**
     * Deletes this charger's completed ranges whose lastRecordIndex is at or below startIndex. Any
     * error only cancels the transaction and is not reported.
     */
    private void deleteCompletedRanges(final String chargerSN, final int startIndex) {
        try {
            beginTransaction();
            helper.realm.where(ExperienceIndexRangeToReadObject.class)
                    .equalTo("chargerSerialNumber", chargerSN)
                    .equalTo("isCompleted", true)
                    .lessThanOrEqualTo("lastRecordIndex", startIndex)
                    .findAll().deleteAllFromRealm();
            commitTransaction();
        } catch (Exception ex) {
            cancelTransaction();
        }
    }

    /**
     * In circular memory that has wrapped, the oldest index is computed from the capacity. For
     * example, capacity 100, total 100 and last 29 give 29 + 1 - 100 + 100 = 30. Otherwise the
     * oldest index is 0, for example when total is 30 and last is 29.
     */
    private ExperienceIndexRangeToReadObject buildRange(final ChargerDevice device, final Sample recordSample) {
        final boolean isCircular = recordSample.isCircularMemory();
        final int lastRecord = recordSample.getLastRecordIndex();
        final int totalRecords = recordSample.getTotalRecords();
        final int capacity = recordSample.getMaxRecordsCapacity();

        int oldestRecordIndex = 0;
        if (isCircular && (lastRecord + 1 != totalRecords)) {
            oldestRecordIndex = lastRecord + 1 - totalRecords + capacity;
        }
        final ExperienceIndexRangeToReadObject rangeRead = new ExperienceIndexRangeToReadObject();
        rangeRead.setMaxRecordsCapacity(capacity);
        rangeRead.setLastRecordIndex(lastRecord);
        rangeRead.setCircularMemory(isCircular);
        rangeRead.setOldestRecordIndex(oldestRecordIndex);
        rangeRead.setChargerSerialNumber(device.getSerialNumber());

        ExperienceIndexRangeToReadObject latest = findLatestRange(device.getSerialNumber());
        if (latest != null) {
            // The same window as the latest stored one returns that stored object unchanged, so
            // saveRange sees its existing id and doesn't store it again.
            if (latest.getOldestRecordIndex() == oldestRecordIndex
                    && latest.getLastRecordIndex() == lastRecord) {
                return latest;
            }
            // When the new window has wrapped (last below oldest) and the previous one had not,
            // completed ranges up to the previous last index are removed.
            if (lastRecord < oldestRecordIndex
                    && latest.getLastRecordIndex() > latest.getOldestRecordIndex()) {
                deleteCompletedRanges(device.getSerialNumber(), latest.getLastRecordIndex());
            }
            // A new window starts one index below the previous window's last index, overriding the
            // oldest index computed above.
            rangeRead.setOldestRecordIndex(latest.getLastRecordIndex() - 1);
        }
        return rangeRead;
    }

    /**
     * Returns the charger's range with the highest id, or null when there is none or the query
     * fails.
     */
    private ExperienceIndexRangeToReadObject findLatestRange(String chargerSN) {
        try {
            beginTransaction();
            RealmResults<ExperienceIndexRangeToReadObject> ranges = helper.realm.where(ExperienceIndexRangeToReadObject.class)
                    .equalTo("chargerSerialNumber", chargerSN)
                    .findAll();
            commitTransaction();
            if (ranges != null && !ranges.isEmpty()) {
                ranges = ranges.sort("id", Sort.DESCENDING);
                return ranges.get(0);
            }
        } catch (Exception ex) {
            cancelTransaction();
        }
        return null;
    }

    public static ExperienceIndexRangeDao getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns null if anything throws. The stored latest range returned by buildRange keeps its id
     * and is returned as is; a new range gets the time correction and the next id before it is
     * stored.
     */
    public synchronized ExperienceIndexRange saveRange(final ChargerDevice device, final Sample recordSample) {
        openRealm();
        try {
            idCounter = RealmHelper.getIdNumber(ExperienceIndexRangeToReadObject.class, helper.realm);
            ExperienceIndexRangeToReadObject range = buildRange(device, recordSample);
            if (range.getId() != -1) {
                return new ExperienceIndexRange(range);
            }
            range.setTimeCorrection(device.getLastSeenTime());
            beginTransaction();
            range.setId(idCounter);
            copyOrUpdateToRealm(range);
            commitTransaction();
            return new ExperienceIndexRange(range);
        } catch (Exception ex) {
            cancelTransaction();
        } finally {
            closeRealm();
        }
        return null;
    }

    /**
     * Errors are swallowed, so a failure gives an empty or partial list rather than an exception.
     */
    public synchronized List<ExperienceIndexRange> getIncompleteRanges(String serialNumber) {
        List<ExperienceIndexRange> res = new ArrayList<>();
        openRealm();
        try {
            RealmResults<ExperienceIndexRangeToReadObject> incompleted = helper.realm.where(ExperienceIndexRangeToReadObject.class)
                    .equalTo("chargerSerialNumber", serialNumber)
                    .equalTo("isCompleted", false)
                    .findAll();
            for (ExperienceIndexRangeToReadObject obj : incompleted) {
                res.add(new ExperienceIndexRange(obj));
            }
        } catch (Exception ex) {

        } finally {
            closeRealm();
        }
        return res;
    }

    public synchronized void updateCheckedCount(ExperienceIndexRange range) {
        openRealm();
        try {
            // The in-memory count is incremented before the write, so it stays incremented even if
            // the stored copy can't be updated.
            range.incrementCheckedExperiencesCount();
            beginTransaction();
            ExperienceIndexRangeToReadObject object = helper.realm.where(ExperienceIndexRangeToReadObject.class)
                    .equalTo("id", range.getRangeId())
                    .findFirst();
            if (object != null) {
                object.setCheckedExperiencesCount(range.getCheckedExperiencesCount());
            }
            commitTransaction();
        } catch (Exception ex) {
            cancelTransaction();

        } finally {
            closeRealm();
        }
    }

    /**
     * The completed flag is set from isOverwritten(), so it can be written as false.
     */
    public synchronized void markCompleted(ExperienceIndexRange range) {
        openRealm();
        try {
            beginTransaction();
            ExperienceIndexRangeToReadObject object = helper.realm.where(ExperienceIndexRangeToReadObject.class)
                    .equalTo("id", range.getRangeId())
                    .findFirst();
            if (object != null) {
                object.setCompleted(range.isOverwritten());
            }
            commitTransaction();
        } catch (Exception ex) {
            cancelTransaction();
        } finally {
            closeRealm();
        }
    }

    /**
     * Holder-class idiom: the instance is created on first use of getInstance, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        static final ExperienceIndexRangeDao instance = new ExperienceIndexRangeDao();
    }
}

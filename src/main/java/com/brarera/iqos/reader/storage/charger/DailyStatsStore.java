/*
 * Stores per-day usage statistics in Realm as DailyStatsObject records keyed by charger serial,
 * holder serial and date. It also calls listeners registered under a charger serial when a day's
 * data changes. Each public instance method is synchronized, opens the realm and closes it in
 * finally, so the private query helpers may only run between openRealm and closeRealm. New records
 * take ids from the static nextId counter, which is seeded once through RealmHelper.getIdNumber.
 * Timestamps are normalized by formatting and reparsing them with DailyStats.dateFormat.
 */
package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.DailyStats;
import com.brarera.iqos.reader.storage.objects.stats.DailyStatsObject;

import io.realm.RealmResults;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyStatsStore extends RealmRepository<DailyStatsObject> {

    private static final String TAG = "e";

    /**
     * Shared id counter, where -1 means not yet seeded. The first insert seeds it and uses the
     * seed directly, and each later insert takes the current value and then increments it; a seed
     * of 41 gives ids 41, 42, 43.
     */
    private static volatile int nextId = -1;
    /**
     * Listener lists keyed by charger serial number; they are read only while holding a lock on
     * this map.
     */
    private static final Map<String, List<DailyStatsListener>> listeners = new HashMap<>();

    /**
     * Formats the timestamp with DailyStats.dateFormat and parses the text back, which drops
     * whatever the pattern does not print. Returns -1 when parsing fails, and callers treat that
     * value as invalid.
     */
    public static long toDayStart(long date) {
        long dayStart = -1L;
        try {
            dayStart = DailyStats.dateFormat.parse(DailyStats.dateFormat.format(date)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dayStart;
    }

    /**
     * Returns every record for the charger on that day, across all holders, or null if the query
     * throws.
     */
    private List<DailyStatsObject> queryDailyStats(long dayStart, String chargerSerialNumber) {
        try {
            return helper.realm.where(DailyStatsObject.class)
                    .equalTo("chargerSerialNumber", chargerSerialNumber)
                    .equalTo("date", dayStart).findAll();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first of the day's records whose holder serial and the requested one contain
     * each other in either direction. For example, a stored ABC123 matches a request for 123 and
     * also one for XABC123. Any exception, including one from a null holder serial, yields null.
     */
    private DailyStatsObject findDailyStatsByHolder(long dayStart, String chargerSerialNumber, String holderSerialNumber) {
        try {
            RealmResults<DailyStatsObject> dailyStatsList = helper.realm.where(DailyStatsObject.class)
                    .equalTo("chargerSerialNumber", chargerSerialNumber)
                    .equalTo("date", dayStart).findAll();
            for (DailyStatsObject dailyStats : dailyStatsList) {
                if (dailyStats.getHolderSerialNumber().contains(holderSerialNumber)
                        || holderSerialNumber.contains(dailyStats.getHolderSerialNumber())) {
                    return dailyStats;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    private static void notifyListener(String type, long date, DailyStatsListener listener) {
        listener.onStatsChanged(type, date);
    }

    public static DailyStatsStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final DailyStatsStore INSTANCE = new DailyStatsStore();
    }

    /**
     * Calls each listener registered for the charger in list order, while holding the map lock.
     */
    private void notifyListeners(String chargerSerialNumber, String type, long date) {
        synchronized (listeners) {
            List<DailyStatsListener> statsListeners = listeners.get(chargerSerialNumber);
            if (statsListeners != null) {
                com.annimon.stream.Stream.of(statsListeners).forEach(listener -> {
                    notifyListener(type, date, listener);
                });
            }
        }
    }

    /**
     * Returns a DailyStats built from the matching holder's record for the normalized date.
     * Returns null when the date cannot be normalized, the charger serial is null or nothing
     * matches. The object is built before finally closes the realm.
     */
    public synchronized DailyStats getDailyStats(long date, String chargerSerialNumber, String holderSerialNumber) {
        long dayStart = -1L;
        try {
            dayStart = DailyStats.dateFormat.parse(DailyStats.dateFormat.format(date)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dayStart == -1 || chargerSerialNumber == null) {
            return null;
        }
        openRealm();
        try {
            DailyStatsObject dailyStatsObject = findDailyStatsByHolder(dayStart, chargerSerialNumber, holderSerialNumber);
            if (dailyStatsObject != null) {
                return new DailyStats(dailyStatsObject);
            }
            return null;
        } finally {
            closeRealm();
        }
    }

    /**
     * Inserts a new record or updates an existing one, then notifies TYPE_EXPERIENCE listeners and
     * returns the stored stats. Returns null when validation fails or any step throws, in which
     * case cancelTransaction runs. The date is used as given, so lookups by day start only find it
     * if it is already normalized.
     */
    public synchronized DailyStats saveDailyStats(DailyStats dailyStats) {
        openRealm();
        try {
            long dayStart = dailyStats.getDate();
            String serialNumber = dailyStats.getChargerSerialNumber();
            // A date of 0, a null charger serial or a null holder serial returns null before
            // anything is written; closeRealm still runs through finally.
            if (dayStart == 0|| serialNumber == null
                    || dailyStats.getHolderSerialNumber() == null) {
                return null;
            }

            DailyStatsObject dailyStatsObject = new DailyStatsObject(dailyStats);

            // Id -1 marks a record not yet stored, and only such records get a fresh id. If a
            // record for the same charger, day and holder already exists, the thrown exception
            // turns into a null result.
            if (dailyStatsObject.getId() == -1) {
                DailyStatsObject preloadedDailyStats = findDailyStatsByHolder(dailyStats.getDate(),
                        dailyStats.getChargerSerialNumber(), dailyStats.getHolderSerialNumber());
                if (preloadedDailyStats != null) {
                    throw new Exception("Can't insert or Update DailyStats with same CHARGER_SERIAL and DATE already exists");
                }
                if (nextId == -1) {
                    nextId = RealmHelper.getIdNumber(dailyStatsObject.getClass(), helper.realm);
                }
                dailyStatsObject.setId(nextId++);
            }
            beginTransaction();
            copyOrUpdateToRealm(dailyStatsObject);
            commitTransaction();
            // Listeners are told only after the commit has succeeded.
            notifyListeners(dailyStats.getChargerSerialNumber(), "TYPE_EXPERIENCE", dailyStats.getDate());
            return new DailyStats(dailyStatsObject);
        } catch (Exception e) {
            cancelTransaction();
        } finally {
            closeRealm();
        }
        return null;
    }

    /**
     * Sets the total experience count on today's records for the charger, whatever their holder,
     * in one transaction and then notifies TYPE_TOTAL_EXPERIENCE listeners. It returns without
     * writing on a null serial, a failed day start, no records or an exception.
     */
    public synchronized void updateTotalExperiences(String chargerSerialNumber, int totalExperiences) {
        openRealm();
        long dayStart;
        try {
            dayStart = toDayStart(System.currentTimeMillis());
            if (chargerSerialNumber == null || dayStart == -1) {
                return;
            }
            List<DailyStatsObject> dailyStatsObjects = queryDailyStats(dayStart, chargerSerialNumber);
            if (dailyStatsObjects == null || dailyStatsObjects.isEmpty()) {
                return;
            }

            beginTransaction();
            // The fields are changed inside the open transaction, before the list is copied back.
            for (DailyStatsObject dailyStatsObject : dailyStatsObjects) {
                dailyStatsObject.setTotalExperiencesCount(totalExperiences);
            }
            copyListToRealm(dailyStatsObjects);
            commitTransaction();
            notifyListeners(chargerSerialNumber, "TYPE_TOTAL_EXPERIENCE", dayStart);
        } catch (Exception e) {
            cancelTransaction();
        } finally {
            closeRealm();
        }
    }

    /**
     * Writes today's total experience count for a charger and holder, updating the matched record
     * in place or creating one with the next id. Returns true when written, and false when the day
     * start fails, the charger serial is null or a write throws. No listener is notified.
     */
    @SuppressWarnings("PMD.NPathComplexity")
    public synchronized boolean saveTodayTotalExperiences(int totalExperiences, String chargerSerialNumber, String holderSerialNumber) {
        long dayStart = -1L;
        try {
            dayStart = DailyStats.dateFormat.parse(DailyStats.dateFormat.format(System.currentTimeMillis())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dayStart != -1 && chargerSerialNumber != null) {
            openRealm();
            DailyStatsObject dailyStatsObject = findDailyStatsByHolder(dayStart, chargerSerialNumber, holderSerialNumber);
            try {
                // A record found by the query belongs to the open realm, so setting the field
                // inside a transaction is enough to store it.
                if (dailyStatsObject != null) {
                    beginTransaction();
                    dailyStatsObject.setTotalExperiencesCount(totalExperiences);
                    commitTransaction();
                } else {
                    dailyStatsObject = new DailyStatsObject();
                    if (nextId == -1) {
                        nextId = RealmHelper.getIdNumber(dailyStatsObject.getClass(), helper.realm);
                    }
                    dailyStatsObject.setId(nextId++);
                    dailyStatsObject.setDate(dayStart);
                    dailyStatsObject.setChargerSerialNumber(chargerSerialNumber);
                    dailyStatsObject.setHolderSerialNumber(holderSerialNumber);
                    dailyStatsObject.setTotalExperiencesCount(totalExperiences);

                    beginTransaction();
                    copyOrUpdateToRealm(dailyStatsObject);
                    commitTransaction();
                }
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                closeRealm();
            }
        }
        return false;
    }

    /**
     * Receives the change type, TYPE_EXPERIENCE or TYPE_TOTAL_EXPERIENCE from this store, and the
     * date of the affected record.
     */
    public interface DailyStatsListener {
        void onStatsChanged(String type, long date);
    }

}

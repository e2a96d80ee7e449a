/*
 * Keeps the user-facing error records for chargers and holders in Realm. upsertError groups a new
 * error with the latest undismissed record of the same device, group code and key, and the other
 * methods list, mark viewed, dismiss or delete those records. Ids come from the shared static
 * nextId, seeded once from RealmHelper and then incremented in memory; insert and upsertError, the
 * two methods that use it, are both synchronized on the single instance. Dismissing by reaction
 * and deleting records both pass each affected record to SettingsStore.recordGroupNotification
 * with its reaction set to NONE. Holder errors are matched by holderDeviceNumber, charger errors
 * by chargerSerialNumber.
 */
package com.brarera.iqos.reader.storage.charger;

import android.util.Log;

import com.brarera.iqos.notifications.LogRecordObserver;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.reader.ReaderCodes;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.storage.objects.ErrorLogObject;
import com.brarera.iqos.reader.utils.DeviceManager;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class ErrorLogRepository extends RealmRepository
{
    private static final String TAG = "g";

    /**
     * Next id to hand out; -1 means it has not yet been read from the database. insert and
     * upsertError seed it with RealmHelper.getIdNumber on first use and then post-increment it, so
     * rows added by other code after seeding are not seen here.
     */
    private static volatile int nextId = -1;

    /**
     * Copies the entry's viewed flag onto the stored object, so it can clear the flag as well as
     * set it; markEntryViewed runs it inside executeTransaction.
     */
    private static void markViewedByEntry(final ErrorLogObject errorLogObject, final ErrorLogEntry entry, final Realm realm)
    {
        errorLogObject.setViewed(entry.isViewed());
    }

    /**
     * Run by markViewedByReaction inside executeTransaction for each matching record.
     */
    private static void markViewed(final ErrorLogObject errorLogObject, final Realm realm)
    {
        errorLogObject.setViewed(true);
    }

    /**
     * Run by dismissByReaction inside executeTransaction; markDismissed below sets the same flag
     * for dismissById.
     */
    private static void markDismissedByReaction(final ErrorLogObject errorLogObject, final Realm realm)
    {
        errorLogObject.setDismissed(true);
    }

    private static void markDismissed(final ErrorLogObject errorLogObject, final Realm realm)
    {
        errorLogObject.setDismissed(true);
    }

    private ErrorLogRepository()
    {
        //nothing to do
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * only once.
     */
    public static ErrorLogRepository getInstance()
    {
        return SingletonHolder.instance;
    }

    /**
     * Lists undismissed holder errors for one holder, leaving out records whose reaction or group
     * code is NONE. Each match is wrapped in an ErrorLogEntry while the realm is open; there is no
     * catch, so on failure the finally block still commits and closes before the exception
     * propagates.
     */
    public synchronized List<ErrorLogEntry> findHolderErrors(final long holderDeviceNumber)
    {
        this.openRealm();

        final List<ErrorLogEntry> listOfEntries = new ArrayList<>();

        try
        {
            this.beginTransaction();

            for (final ErrorLogObject errorLogObject : this.helper.realm.where(ErrorLogObject.class)
                    .equalTo("isDismissed", false)
                    .equalTo("isHolderError", true)
                    .equalTo("holderDeviceNumber", holderDeviceNumber)
                    .notEqualTo("reactionType", ReaderCodes.DeviceMode.NONE.name())
                    .notEqualTo("errorGroupCode", ReaderCodes.ErrorCode.NONE.name())
                    .findAll())
            {
                final ErrorLogEntry errorLogEntry = new ErrorLogEntry(errorLogObject);

                listOfEntries.add(errorLogEntry);
            }
        }
        finally
        {
            this.commitTransactionSafely();
            this.closeRealm();
        }
        return listOfEntries;
    }

    /**
     * Unlike findChargerErrorsNonHolder, this keeps holder errors stored with this charger serial
     * and records whose reaction or group code is NONE; only dismissed records are left out.
     */
    public synchronized List<ErrorLogEntry> findChargerErrors(final String chargerSerialNumber)
    {
        this.openRealm();

        final List<ErrorLogEntry> listOfEntries = new ArrayList<>();

        try
        {
            this.beginTransaction();

            for (final ErrorLogObject errorLogObject : this.helper.realm.where(ErrorLogObject.class)
                    .equalTo("chargerSerialNumber", chargerSerialNumber)
                    .equalTo("isDismissed", false)
                    .findAll())
            {
                final ErrorLogEntry errorLogEntry = new ErrorLogEntry(errorLogObject);

                listOfEntries.add(errorLogEntry);
            }
        }
        finally
        {
            this.commitTransactionSafely();
            this.closeRealm();
        }
        return listOfEntries;
    }

    /**
     * Matches on errorDescriptionKey, not on the errorKey field that upsertError groups by, and
     * includes dismissed records.
     */
    public synchronized List<ErrorLogEntry> findChargerErrorsByKey(final String chargerSerialNumber, final String errorKey)
    {
        this.openRealm();

        final List<ErrorLogEntry> listOfEntries = new ArrayList<>();

        try
        {
            this.beginTransaction();

            for (final ErrorLogObject errorLogObject : this.helper.realm.where(ErrorLogObject.class)
                    .equalTo("chargerSerialNumber", chargerSerialNumber)
                    .equalTo("errorDescriptionKey", errorKey)
                    .findAll())
            {
                final ErrorLogEntry errorLogEntry = new ErrorLogEntry(errorLogObject);

                listOfEntries.add(errorLogEntry);
            }
        }
        finally
        {
            this.commitTransactionSafely();
            this.closeRealm();
        }
        return listOfEntries;
    }

    /**
     * Dismisses one record by id in its own executeTransaction; returns false only when no record
     * has that id, and true also when it was already dismissed.
     */
    public synchronized boolean dismissById(final int errorLogId)
    {
        this.openRealm();

        try
        {
            final ErrorLogObject errorLogObject = this.helper.realm.where(ErrorLogObject.class)
                    .equalTo("id", errorLogId)
                    .findFirst();

            if (null == errorLogObject)
                return false;

            this.helper.realm.executeTransaction(realm -> markDismissed(errorLogObject, realm));
        }
        finally
        {
            this.closeRealm();
        }

        return true;
    }

    /**
     * Looks up the record by the entry's record id and copies the entry's viewed flag onto it;
     * returns false only when no such record exists.
     */
    public synchronized boolean markEntryViewed(final ErrorLogEntry entry)
    {
        this.openRealm();

        try
        {
            final ErrorLogObject errorLogObject = this.helper.realm.where(ErrorLogObject.class)
                    .equalTo("id", entry.getRecordId())
                    .findFirst();

            if (null == errorLogObject)
                return false;

            this.helper.realm.executeTransaction(realm -> markViewedByEntry(errorLogObject, entry, realm));
        }
        finally
        {
            this.closeRealm();
        }

        return true;
    }

    /**
     * Dismisses every undismissed record of the entry's device (holder number for holder errors,
     * charger serial otherwise) whose reaction equals reaction, each in its own transaction.
     * Returns true even when nothing matched.
     */
    public synchronized boolean dismissByReaction(final ErrorLogEntry errorLogEntry, final String reaction)
    {
        this.openRealm();

        try
        {
            final RealmResults<ErrorLogObject> realmResults;

            if (errorLogEntry.isHolderError())
            {
                realmResults = this.helper.realm.where(ErrorLogObject.class)
                        .equalTo("holderDeviceNumber", errorLogEntry.getHolderDeviceNumber())
                        .equalTo("reactionType", reaction)
                        .equalTo("isDismissed", false)
                        .findAll();
            }
            else
            {
                realmResults = this.helper.realm.where(ErrorLogObject.class)
                        .equalTo("chargerSerialNumber", errorLogEntry.getChargerSerialNumber())
                        .equalTo("reactionType", reaction)
                        .equalTo("isDismissed", false)
                        .findAll();
            }

            if (null == realmResults)
                return false;

            for (final ErrorLogObject errorLogObject : realmResults)
            {
                this.helper.realm.executeTransaction(realm -> markDismissedByReaction(errorLogObject, realm));

                // The entry is built after the dismissal, so it carries isDismissed true, and its
                // reaction is then set to NONE before it is recorded.
                final ErrorLogEntry entry = new ErrorLogEntry(errorLogObject);

                entry.setReactionType(ReaderCodes.DeviceMode.NONE.name());

                SettingsStore.getInstance().recordGroupNotification(entry);

                // At the end of this function, we notify about insert of logs

            }

            this.commitTransactionSafely();

            // One notification covers all records dismissed above, and it is sent even when none
            // matched.
            LogRecordObserver.getInstance().notifyLogRecordInserted();

        }
        finally
        {
            this.closeRealm();
        }

        return true;
    }

    /**
     * The cast means any model other than ErrorLogObject throws ClassCastException here instead of
     * being saved.
     */
    @Override
    public boolean save(final RealmModel model)
    {
        return this.insert((ErrorLogObject)model);
    }

    /**
     * Stores a new record stamped with the current time and the next id; on failure it logs the
     * message, cancels the transaction and returns false.
     */
    public synchronized boolean insert(final ErrorLogObject newErrorLogObject)
    {
        this.openRealm();

        try
        {
            newErrorLogObject.setCreationTimeStamp(System.currentTimeMillis());

            if (nextId == -1)
            {
                nextId = RealmHelper.getIdNumber(ErrorLogObject.class, this.helper.realm);
            }

            // The id is consumed before the transaction starts, so a failed copy leaves a gap: if
            // nextId is 40 and copyToRealm throws, the next insert gets 41.
            newErrorLogObject.setId(nextId++);

            this.beginTransaction();

            this.copyToRealm(newErrorLogObject);

            this.commitTransactionSafely();
        }
        catch (final Exception ex)
        {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            this.cancelTransaction();
            return false;
        }
        finally
        {
            this.closeRealm();
        }

        return true;
    }

    /**
     * Records one occurrence of an error and returns it as an ErrorLogEntry, or null when the
     * latest matching record already has the CONTACT reaction or when the write fails. The
     * incoming reaction name must be a DeviceMode name: valueOf runs before the try, so an unknown
     * name throws IllegalArgumentException to the caller.
     */
    public synchronized ErrorLogEntry upsertError(final ErrorLogObject logObject)
    {
        final ReaderCodes.DeviceMode targetMode = ReaderCodes.DeviceMode.valueOf(logObject.getReactionType());

        this.openRealm();

        try
        {
            final Object obj = ConfigManager.getInstance().getDefaultValue("BLE_GROUP_REPEAT_INTERVAL_M");

            // Falls back to 7 minutes when the cast gives null; 7 becomes 7 × 60000 = 420000 ms
            // below.
            Double dGroupTsError = ObjectUtils.castTo(obj, Double.class);

            if (null == dGroupTsError)
                dGroupTsError = 7.0;

            final Double repeatErrorIntervalMs = dGroupTsError * 60000.0;  // minutes -> ms

            logObject.setCreationTimeStamp(System.currentTimeMillis());

            // Key for the group time kept in DeviceManager: the holder number as text for holder
            // errors, the charger serial otherwise.
            final String id = logObject.isHolderError() ? String.valueOf(logObject.getHolderDeviceNumber()) : logObject.getChargerSerialNumber();

            final long tsLastError = DeviceManager.getInstance().getErrorGroupTime(id, logObject.getErrorKey());

            ErrorLogObject errorLogObject;

            {
                final RealmQuery<ErrorLogObject> query = this.helper.realm.where(ErrorLogObject.class);

                if (logObject.isHolderError())
                {
                    query.equalTo("holderDeviceNumber", logObject.getHolderDeviceNumber());
                }
                else
                {
                    query.equalTo("chargerSerialNumber", logObject.getChargerSerialNumber());
                }

                // Picks the newest undismissed record for the same device, group code and error
                // key; older matches are ignored.
                errorLogObject = query
                    .equalTo("errorGroupCode", logObject.getErrorGroupCode())
                    .equalTo("errorKey", logObject.getErrorKey())
                    .equalTo("isDismissed", false)
                    .sort("creationTimeStamp", Sort.DESCENDING)
                    .findFirst();
            }

            if (null != errorLogObject)
            {
                if (errorLogObject.getReactionType().equals(ReaderCodes.DeviceMode.CONTACT.name()))
                {
                    return null; // Error already has the CONTACT reaction
                }
                else
                {
                    this.beginTransaction();

                    // The stored record takes the incoming device fields, time and flags, so a
                    // record already viewed becomes unviewed again when the incoming object's flag
                    // is false.
                    errorLogObject.setChargerSerialNumber(logObject.getChargerSerialNumber());
                    errorLogObject.setHolderDeviceNumber(logObject.getHolderDeviceNumber());
                    errorLogObject.setCreationTimeStamp(logObject.getCreationTimeStamp());
                    errorLogObject.setDismissed(logObject.isDismissed());
                    errorLogObject.setViewed(logObject.isViewed());

                    // Holds the same value as targetMode, since both are parsed from the incoming
                    // reaction name.
                    final ReaderCodes.DeviceMode reactionType = ReaderCodes.DeviceMode.valueOf(logObject.getReactionType());

                    // Within the repeat interval the reaction is escalated to CONTACT
                    if (tsLastError == 0 ||
                        (logObject.getCreationTimeStamp() - tsLastError) >= repeatErrorIntervalMs)
                    {
                        // With a 420000 ms interval and the last error at time T, a new one at T +
                        // 500000 keeps its own reaction, while one at T + 300000 takes the else
                        // branch; a group time of 0 always keeps the incoming reaction.
                        errorLogObject.setReactionType(reactionType.toString());
                    }
                    else

                        // For M3, do not change reaction
                        if (targetMode == ReaderCodes.DeviceMode.M3)
                            errorLogObject.setReactionType(ReaderCodes.DeviceMode.M3.toString());
                        else
                            errorLogObject.setReactionType(ReaderCodes.DeviceMode.CONTACT.toString());

                    this.helper.realm.insertOrUpdate(errorLogObject);
                    this.commitTransactionSafely();

                    return new ErrorLogEntry(errorLogObject);
                }
            }
            else
            {
                //Error log record not found, new error log record
                DeviceManager.getInstance().setErrorGroupTime(id, logObject.getErrorKey(), 0);

                if (nextId == -1)
                {
                    nextId = RealmHelper.getIdNumber(ErrorLogObject.class, this.helper.realm);
                }

                logObject.setId(nextId++);
                // A new record keeps the incoming reaction with no escalation, and the group time
                // for its key has just been reset to 0.
                logObject.setReactionType(targetMode.name());

                this.beginTransaction();

                this.copyToRealm(logObject);

                this.commitTransactionSafely();

                return new ErrorLogEntry(logObject);
            }
        }
        catch (final Exception ex)
        {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            // The method then returns null, the same value as the CONTACT case, so callers cannot
            // tell the two apart from the result.
            this.cancelTransaction();
        }
        finally
        {
            this.closeRealm();
        }

        return null;
    }

    /**
     * Lists undismissed, unviewed CONTACT records across all devices.
     */
    public synchronized List<ErrorLogEntry> findUnviewedContactErrors()
    {
        this.openRealm();

        final List<ErrorLogEntry> listOfEntries = new ArrayList<>();
        try
        {
            this.beginTransaction();

            for (final ErrorLogObject errorLogObject : this.helper.realm.where(ErrorLogObject.class)
                    .equalTo("isDismissed", false)
                    .equalTo("isViewed", false)
                    .equalTo("reactionType", ReaderCodes.DeviceMode.CONTACT.name())
                    .findAll())
            {
                final ErrorLogEntry errorLogEntry = new ErrorLogEntry(errorLogObject);

                listOfEntries.add(errorLogEntry);
            }
        }
        finally
        {
            this.commitTransactionSafely();
            this.closeRealm();
        }
        return listOfEntries;
    }

    // Find unviewed errors on charger device
    public synchronized List<ErrorLogEntry> findUnviewedByCharger(final String chargerSerialNumber)
    {
        this.openRealm();

        final List<ErrorLogEntry> listOfEntries = new ArrayList<>();

        try
        {
            this.beginTransaction();

            // Any reaction matches, NONE included, as do holder errors stored with this charger
            // serial.
            for (final ErrorLogObject errorLogObject : this.helper.realm.where(ErrorLogObject.class)
                .equalTo("chargerSerialNumber", chargerSerialNumber)
                .equalTo("isDismissed", false)
                .equalTo("isViewed", false)
                .findAll())
            {
                final ErrorLogEntry errorLogEntry = new ErrorLogEntry(errorLogObject);

                listOfEntries.add(errorLogEntry);
            }
        }
        finally
        {
            this.commitTransactionSafely();
            this.closeRealm();
        }

        return listOfEntries;
    }

    /**
     * Marks as viewed every record of the entry's device with the same reaction, dismissed ones
     * included, each in its own transaction; returns true even when none matched.
     */
    public synchronized boolean markViewedByReaction(final ErrorLogEntry errorLogEntry)
    {
        this.openRealm();

        try
        {
            final RealmQuery<ErrorLogObject> query = this.helper.realm.where(ErrorLogObject.class);

            final RealmResults<ErrorLogObject> realmResults;

            if (errorLogEntry.isHolderError())
            {
                realmResults = query
                        .equalTo("holderDeviceNumber", errorLogEntry.getHolderDeviceNumber())
                        .equalTo("reactionType", errorLogEntry.getReactionType().name())
                        .findAll();
            }
            else
            {
                realmResults = query
                        .equalTo("chargerSerialNumber", errorLogEntry.getChargerSerialNumber())
                        .equalTo("reactionType", errorLogEntry.getReactionType().name())
                        .findAll();
            }

            if (null == realmResults)
                return false;

            for (final ErrorLogObject errorLogObject : realmResults)
            {
                this.helper.realm.executeTransaction(realm -> markViewed(errorLogObject, realm));
            }
        }
        finally
        {
            this.closeRealm();
        }

        return true;
    }

    /**
     * Charger counterpart of findHolderErrors: undismissed non-holder records for the serial whose
     * reaction and group code are not NONE.
     */
    public synchronized List<ErrorLogEntry> findChargerErrorsNonHolder(final String chargerSerialNumber)
    {
        this.openRealm();

        final List<ErrorLogEntry> listOfEntries = new ArrayList<>();

        try
        {
            this.beginTransaction();

            for (final ErrorLogObject errorLogObject : this.helper.realm.where(ErrorLogObject.class)
                .equalTo("chargerSerialNumber", chargerSerialNumber)
                .equalTo("isDismissed", false)
                .equalTo("isHolderError", false)
                .notEqualTo("reactionType", ReaderCodes.DeviceMode.NONE.name())
                .notEqualTo("errorGroupCode", ReaderCodes.ErrorCode.NONE.name())
                .findAll())
            {
                final ErrorLogEntry errorLogEntry = new ErrorLogEntry(errorLogObject);

                listOfEntries.add(errorLogEntry);
            }
        }
        finally
        {
            this.commitTransactionSafely();
            this.closeRealm();
        }
        return listOfEntries;
    }

    /**
     * Removes every record for the charger serial, dismissed or not, in one transaction, after
     * recording each one as a group notification with reaction NONE.
     */
    public synchronized void deleteChargerErrors(final String chargerSerialNumber)
    {
        this.openRealm();

        try
        {
            this.beginTransaction();

            final RealmResults<ErrorLogObject> allErrorsRealmResults = this.helper.realm.where(ErrorLogObject.class)
                .equalTo("chargerSerialNumber", chargerSerialNumber)
                .findAll();

            for (final ErrorLogObject errorLogObject : allErrorsRealmResults)
            {
                // Entries are built in this loop before deleteAllFromRealm below removes the
                // objects the loop reads.
                final ErrorLogEntry entry = new ErrorLogEntry(errorLogObject);

                entry.setReactionType(ReaderCodes.DeviceMode.NONE.name());

                SettingsStore.getInstance().recordGroupNotification(entry);
            }

            allErrorsRealmResults.deleteAllFromRealm();
        }
        finally
        {
            this.commitTransactionSafely();
            this.closeRealm();
        }
    }

    /**
     * Holds the single instance, created when this class is first loaded by getInstance.
     */
    private static class SingletonHolder
    {

        static final ErrorLogRepository instance = new ErrorLogRepository();

    }
}

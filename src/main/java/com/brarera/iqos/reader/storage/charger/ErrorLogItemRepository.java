/*
 * Stores raw error-log items read from a charger or its holder in Realm and reads them back. Each
 * public method opens the realm, runs its query inside a transaction and closes the realm in a
 * finally block. saveLogItem skips packets with a zero timestamp and items already stored for the
 * same device, time and holder flag, then gives each new item a fresh id. The findLatest methods
 * return the stored item with the highest dumpRecordIndex as an ErrorLogPosition, or null. The
 * collectUnsynced methods turn up to a configured number of unsynchronised items into
 * ErrorLogRecord payloads, with charger and holder items split only by isHolderLogItem.
 */
package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.helpers.webservices.sync.payload.ClientMetadata;
import com.brarera.iqos.helpers.webservices.sync.payload.ErrorLogRecord;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.ErrorLogPosition;
import com.brarera.iqos.reader.storage.objects.ErrorLogItemObject;
import com.brarera.iqossdk.sdk.scp.model.ScpPacket;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class ErrorLogItemRepository extends RealmRepository<ErrorLogItemObject>
{
    public static final String TAG = "h";

    private ErrorLogItemRepository()
    {
        //nothing to do
    }

    public static ErrorLogItemRepository getInstance()
    {
        // The holder class is initialised on the first call, so the instance is created lazily
        // and, under the JVM's class initialisation rules, only once.
        return SingletonHolder.instance;
    }

    /**
     * Returns the charger item (isHolderLogItem false) with the highest dumpRecordIndex for
     * serialNumber, or null when none is stored or the query throws; for stored indices 3, 9 and 5
     * the item at 9 is returned.
     */
    public synchronized ErrorLogPosition findLatestChargerLogItem(final String serialNumber)
    {

        RealmResults<ErrorLogItemObject> result;

        this.openRealm();

        try
        {
            this.beginTransaction();

            result = this.helper.realm.where(ErrorLogItemObject.class)
                    .equalTo("chargerSerialNumber", serialNumber)
                    .equalTo("isHolderLogItem", false)
                    .findAll();

            this.commitTransaction();
            if (null == result || result.isEmpty())
            {
                return null;
            }
            else
            {
                // Sorting descending puts the largest dumpRecordIndex first, so element 0 is the
                // latest dumped record.
                result = result.sort("dumpRecordIndex", Sort.DESCENDING);

                final ErrorLogItemObject logItem = result.get(0);

                if (null == logItem)
                {
                    return null;
                }
                else
                {
                    // The position is constructed before the finally block runs closeRealm, so the
                    // managed logItem is still readable here.
                    return new ErrorLogPosition(logItem);
                }
            }

        }
        catch (final Exception ex)
        {
            return null;
        }
        finally
        {
            this.closeRealm();
        }
    }

    /**
     * Builds sync payloads for charger items whose isSynchronized flag is false, passing the
     * caller's identifiers to each item's convertToJson. The list is never null: it is empty when
     * nothing matches, and after an exception it holds the records converted so far. The
     * isSynchronized flag is not changed here.
     */
    public synchronized List<ErrorLogRecord> collectUnsyncedChargerJson(final String sn,
                                                                        final String guid,
                                                                        final boolean isIqosType2,
                                                                        final String consumerId,
                                                                        final List<ClientMetadata.TermsEntry> termsAndConditions)
    {
        final List<ErrorLogRecord> errorLogRecords = new ArrayList<>();

        this.openRealm();

        RealmResults<ErrorLogItemObject> result;

        try
        {
            this.beginTransaction();

            result = this.helper.realm.where(ErrorLogItemObject.class)
                .equalTo("isSynchronized", false)
                .equalTo("isHolderLogItem", false)
                .findAll();

            this.commitTransaction();

            // Caps one request: with 250 unsynced items and a limit of 100, only the first 100 in
            // query order are converted and the rest are left for a later call.
            final int maxRecords = RealmHelper.getConsumptionMaxRecordsInRequest();

            for (int i = 0; (i < result.size() && i < maxRecords); i++)
            {
                final ErrorLogItemObject logItem = result.get(i);

                if (null != logItem)
                {
                    //Convert entity to JSON object
                    final ErrorLogRecord record = logItem.convertToJson(sn, guid, isIqosType2, consumerId, termsAndConditions);
                    // Items that convertToJson returns null for are left out, so the list can be
                    // shorter than the limit.
                    if (null != record)
                    {
                        errorLogRecords.add(record);
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            this.cancelTransaction();
        }
        finally
        {
            this.closeRealm();
        }
        return errorLogRecords;
    }

    /**
     * Charger-only shortcut for saveLogItem with isHolder false.
     */
    public boolean saveChargerLogItem(final ScpPacket packet, final ChargerDevice charger, final long dumpRecordIndex)
    {
        return saveLogItem(packet, charger, false, dumpRecordIndex);
    }

    /**
     * Stores one log packet for device and returns true only when a new row was written; a zero
     * packet timestamp, an existing duplicate or an exception gives false.
     */
    public synchronized boolean saveLogItem(final ScpPacket packet, final ChargerDevice device, final boolean isHolder, final long dumpRecordIndex)
    {
        this.openRealm();

        try
        {
            //Ignore invalid data
            if (packet.getTimestamp() == 0)
            {
                // Returned before beginTransaction, so there is nothing to cancel; the finally
                // block still closes the realm.
                return false;
            }

            this.beginTransaction();

            // Duplicates are matched on the device epoch plus the packet timestamp (epoch 1000 and
            // packet timestamp 25 look for 1025), together with the device serial and the holder
            // flag.
            ErrorLogItemObject storedLogItem = this.helper.realm.where(ErrorLogItemObject.class)
                    .equalTo("chargerSerialNumber", device.getSerialNumber())
                    .equalTo("timestamp", device.getEpoch() + packet.getTimestamp())
                    .equalTo("isHolderLogItem", isHolder)
                    .findFirst();

            final ErrorLogItemObject errorLogItemObject = new ErrorLogItemObject(packet, device, isHolder, dumpRecordIndex);

            if (null != storedLogItem)
            {
                // A duplicate leaves the stored row untouched; the transaction opened for the
                // lookup is still committed so it is not left open.
                this.commitTransaction();
                return false;
            }
            else
            {
                // The id is read inside the same write transaction that stores the row.
                errorLogItemObject.setId(RealmHelper.getIdNumber(ErrorLogItemObject.class, this.helper.realm));
                this.copyOrUpdateToRealm(errorLogItemObject);
            }

            this.commitTransaction();

            return true;
        }
        catch (final Exception ex)
        {
            this.cancelTransaction();
            return false;
        }
        finally
        {
            this.closeRealm();
        }
    }

    /**
     * Holder counterpart of findLatestChargerLogItem: matches holderSerialNumber with
     * isHolderLogItem true, and on an exception also cancels the transaction before returning
     * null.
     */
    public synchronized ErrorLogPosition findLatestHolderLogItem(final String serialNumber)
    {
        this.openRealm();

        RealmResults<ErrorLogItemObject> result;

        try
        {
            this.beginTransaction();

            result = this.helper.realm.where(ErrorLogItemObject.class)
                    .equalTo("holderSerialNumber", serialNumber)
                    .equalTo("isHolderLogItem", true)
                    .findAll();

            this.commitTransaction();
            if (null == result || result.isEmpty())
            {
                return null;
            }
            else
            {
                result = result.sort("dumpRecordIndex", Sort.DESCENDING);

                final ErrorLogItemObject logItem = result.get(0);

                if (null == logItem)
                {
                    return null;
                }
                else
                {
                    return new ErrorLogPosition(logItem);
                }
            }
        }
        catch (final Exception ex)
        {
            this.cancelTransaction();
            return null;
        }
        finally
        {
            this.closeRealm();
        }
    }

    /**
     * Holder counterpart of collectUnsyncedChargerJson, with the same request limit and the same
     * partial result on failure.
     */
    public synchronized List<ErrorLogRecord> collectUnsyncedHolderJson(final String sn,
                                                                       final String guid,
                                                                       final boolean isIqosType2,
                                                                       final String consumerId,
                                                                       final List<ClientMetadata.TermsEntry> termsAndConditions)
    {
        final List<ErrorLogRecord> errorLogRecords = new ArrayList<>();

        this.openRealm();

        RealmResults<ErrorLogItemObject> result;

        try
        {
            this.beginTransaction();

            result = this.helper.realm.where(ErrorLogItemObject.class)
                .equalTo("isSynchronized", false)
                .equalTo("isHolderLogItem", true)
                .findAll();

            this.commitTransaction();

            final int maxRecords = RealmHelper.getConsumptionMaxRecordsInRequest();

            for (int i = 0; (i < result.size() && i < maxRecords); i++)
            {
                final ErrorLogItemObject logItem = result.get(i);

                if (null != logItem)
                {
                    //Convert entity to JSON object
                    final ErrorLogRecord record = logItem.convertToJson(sn, guid, isIqosType2, consumerId, termsAndConditions);
                    if (null != record)
                    {
                        errorLogRecords.add(record);
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            this.cancelTransaction();
        }
        finally
        {
            this.closeRealm();
        }

        return errorLogRecords;
    }

    /**
     * Holds the single instance, created when this class is first loaded by getInstance.
     */
    private static class SingletonHolder
    {

        static final ErrorLogItemRepository instance = new ErrorLogItemRepository();

    }
}

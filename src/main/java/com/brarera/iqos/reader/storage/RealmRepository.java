/*
 * Base class for Realm-backed repositories. Each public operation calls openRealm to get a fresh
 * RealmHelper, works on helper.realm, and calls closeRealm in a finally block, which nulls the
 * helper again. The helper field is the state these steps share, so any method that touches
 * helper.realm directly, such as copyListToRealm, copyToRealm or the transaction helpers, only
 * works between an openRealm and its closeRealm. Sync support rests on the isSynchronized field of
 * stored records: collectUnsyncedJson reads records where it is false, markSynchronized sets it
 * true by id, and deleteBefore removes synchronized records older than a cutoff.
 */
package com.brarera.iqos.reader.storage;

import android.util.Log;

import com.brarera.iqos.helpers.webservices.sync.payload.ClientMetadata;
import com.brarera.iqos.helpers.webservices.sync.payload.Identifiable;
import com.brarera.iqos.reader.storage.objects.JsonSyncConvertible;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class RealmRepository<T extends RealmModel> {

    private static final String logTag = "a";
    /**
     * Null until openRealm runs and null again after closeRealm; subclasses read helper.realm
     * directly, so they may use it only inside an open/close pair.
     */
    protected RealmHelper helper;

    private static void copyModelToRealm( RealmModel realmModel, Realm realm ) {
        realm.copyToRealmOrUpdate( realmModel );
    }

    /**
     * The cutoff is compared in seconds against creationTimeStamp, and only rows already flagged
     * as synchronized match, so unsynced data survives any cutoff.
     */
    private void deleteOlderThan( Class cl, long timeStamp, Realm realm ) {
        helper.realm.where( cl ).lessThan( "creationTimeStamp", timeStamp ).equalTo( "isSynchronized", true ).findAll().deleteAllFromRealm();
    }

    /**
     * The realm is closed in finally, so it is released even if a conversion throws. Records that
     * are not JsonSyncConvertible are skipped, and the cast to E is unchecked, so E must match
     * what convertToJson returns.
     */
    public synchronized <E extends Identifiable> List<E> collectUnsyncedJson( Class<T> cl,
                                                                              String appIdent,
                                                                              String language,
                                                                              boolean correctionOn,
                                                                              String sdkVersion,
                                                                              List<ClientMetadata.TermsEntry> acceptedTerms ) {
        List<E> list = new ArrayList<>();
        try {
            openRealm();
            RealmResults<T> results = helper.realm.where( cl ).equalTo( "isSynchronized", false ).findAll();
            int maxRecordsInRequest = RealmHelper.getConsumptionMaxRecordsInRequest();
            // The batch is capped at the configured per-request maximum: 250 unsynced rows and a
            // limit of 100 yield the first 100, and the rest stay unsynced for a later call.
            for ( int i = 0; i < results.size() && i < maxRecordsInRequest; i++ ) {
                RealmModel model = results.get( i );
                if ( model != null && model instanceof JsonSyncConvertible ) {
                    JsonSyncConvertible jsonSyncable = (JsonSyncConvertible) model;
                    list.add( (E) jsonSyncable.convertToJson( appIdent, language, correctionOn, sdkVersion, acceptedTerms ) );
                }
            }
        } finally {
            closeRealm();
        }
        return list;
    }

    /**
     * Uses helper.realm directly, so it needs an open realm and an active write transaction, as
     * copyToRealmOrUpdate requires.
     */
    public List<T> copyListToRealm( List<T> list ) {
        return helper.realm.copyToRealmOrUpdate( list );
    }

    /**
     * Replaces any existing helper, closing its realm first, so calling this twice in a row does
     * not leave the first realm open.
     */
    public void openRealm() {
        resetHelper();
    }

    /**
     * delete data in database that has been synchronized
     *
     *
     * @param tClass type of model that want to delete
     * @param date specify the latest date that related similar models want to keep (not delete)
     */
    public synchronized void deleteBefore( Class<T> tClass, Date date ) {
        // Date.getTime is in milliseconds; dividing by 1000 gives the seconds stored in
        // creationTimeStamp, for example 90500 ms becomes 90.
        final long timeCreationStamp = date.getTime() / 1000;
        openRealm();
        try {
            helper.realm.executeTransaction( ( realm ) -> deleteOlderThan( tClass, timeCreationStamp, realm ) );
        } catch ( Exception e ) {
            // Failures are only logged, so the caller cannot tell whether anything was deleted.
            Log.e( logTag, "" + e.getMessage() );
        } finally {
            closeRealm();
        }
    }

    /**
     * Mark that all models that can find in database with same ids as input list has been synchronized
     *
     * @param tClass type of models
     *
     * @param list list of models that are already successfully synchronized to server
     *
     * @return return TRUE if the list is not empty
     */
    public synchronized boolean markSynchronized( Class<T> tClass, List<? extends Identifiable> list ) {
        // Null or empty input returns false without opening the realm.
        if ( list != null && list.size() > 0 ) {
            openRealm();
            try {
                for ( int i = 0; i < list.size(); i++ ) {
                    try {
                        int id = list.get( i ).getId();
                        // Each id gets its own transaction, so a failure is rolled back by
                        // cancelTransaction without undoing earlier ids; the loop continues and
                        // the method still returns true.
                        beginTransaction();
                        final T item = helper.realm.where( tClass ).equalTo( "id", id ).findFirst();
                        // instanceof is false for null, so an id with no stored record just
                        // commits an empty transaction.
                        if ( item instanceof JsonSyncConvertible ) {
                            ( (JsonSyncConvertible) item ).setSynchronized( true );
                        }
                        commitTransaction();
                    } catch ( Exception e ) {
                        cancelTransaction();
                    }
                }
                return true;
            } finally {
                closeRealm();
            }
        } else {
            return false;
        }
    }

    protected T copyToRealm( T model ) {
        return helper.realm.copyToRealm( model );
    }

    protected T copyOrUpdateToRealm( T model ) {
        return helper.realm.copyToRealmOrUpdate( model );
    }

    public void beginTransaction() {
        helper.realm.beginTransaction();
    }

    protected void cancelTransaction() {
        helper.realm.cancelTransaction();
    }

    protected void commitTransaction() {
        helper.realm.commitTransaction();
    }

    /**
     * Used after read-only transactions in subclasses, where a failed commit must not hide the
     * query result or keep closeRealm from running.
     */
    protected void commitTransactionSafely() {
        try {
            helper.realm.commitTransaction();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Runs copyToRealmOrUpdate in its own transaction. Any exception, including one from the copy,
     * yields false, and the realm is closed in every case.
     */
    public synchronized boolean save( final T model ) {
        openRealm();
        try {
            helper.realm.executeTransaction( realm -> copyModelToRealm( model, realm ) );
            return true;
        } catch ( Exception e ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Closing the old realm is best effort: an exception there is printed, and a new helper is
     * still created.
     */
    protected RealmHelper resetHelper() {
        if ( helper != null ) {
            try {
                helper.realm.close();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        helper = new RealmHelper();
        return helper;
    }

    /**
     * Does nothing when no helper is open; nulling the field lets resetHelper skip the close on
     * its next call.
     */
    public void closeRealm() {
        if ( helper != null ) {
            helper.realm.close();
            helper = null;
        }
    }

}

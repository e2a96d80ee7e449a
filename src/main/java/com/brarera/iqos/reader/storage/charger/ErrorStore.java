/*
 * Turns error reports read from a charger and its holder into ErrorObject records in Realm.
 * saveErrorReport and saveErrorStatus open the realm, find or build the charger and holder
 * objects, and build one record per reported error name carrying the matching bit mask. They hand
 * the list to saveErrors, which skips records already present and closes the realm. Ids come from
 * the static nextId counter, which is seeded once through RealmHelper. countChargerErrors reads
 * the stored records back for one charger.
 */
package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.reader.error.ChargerError;
import com.brarera.iqos.reader.error.DeviceError;
import com.brarera.iqos.reader.error.ErrorCode;
import com.brarera.iqos.reader.error.HolderError;
import com.brarera.iqos.reader.error.ReaderError;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.objects.ChargerObject;
import com.brarera.iqos.reader.storage.objects.ErrorObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;
import com.brarera.iqossdk.sdk.scp.status.parse.DeviceStatusParser;
import com.brarera.iqossdk.sdk.scp.report.ErrorCatalog;

import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ErrorStore extends RealmRepository {

    private static final String TAG = "f";

    /**
     * Shared id counter, where -1 means not yet seeded. After the first seeding through
     * RealmHelper.getIdNumber, each record built for saving takes the current value and then
     * increments it.
     */
    private static volatile int nextId = -1;
    private static ErrorStore instance = null;

    private ErrorStore() {
    }

    /**
     * Creates the single instance on the first call. The second null check inside the lock keeps
     * two callers that race past the first check from each constructing one.
     */
    public static ErrorStore getInstance() {
        if (instance == null) {
            synchronized (ErrorStore.class) {
                if (instance == null) {
                    instance = new ErrorStore();
                }
            }
        }
        return instance;
    }

    /**
     * Always throws. save delegates here, so it throws too.
     */
    @Deprecated
    public boolean addError(ErrorObject error) {
        throw new UnsupportedOperationException("Use private method to avoid synchronization problem");
    }

    /**
     * Returns the stored charger with this serial, or a new unsaved ChargerObject stamped with
     * time; nothing is written here.
     */
    private ChargerObject findOrCreateCharger(String chargerSerialNumber, long time) {
        ChargerObject charger = helper.realm.where(ChargerObject.class)
                .equalTo("serialNumber", chargerSerialNumber)
                .findFirst();

        if (charger == null) {
            charger = new ChargerObject();
            charger.setCreationTimeStamp(time);
            charger.setSerialNumber(chargerSerialNumber);
        }
        return charger;
    }

    /**
     * Builds an unsaved ErrorObject linked to the charger and holder and stamped with both
     * software revisions. With a null holder, it makes a new HolderObject for this record alone,
     * carrying deviceNumber and the current holder device's serial when one is present. The caller
     * sets the error masks.
     */
    private ErrorObject buildError(ChargerDevice charger, ChargerObject chargerObject, HolderObject holderObject, long deviceNumber, long time) {
        if (holderObject == null) {
            holderObject = new HolderObject();
            holderObject.setCreationTimeStamp(time);
            holderObject.setDeviceNumber(deviceNumber);
            if (charger.getHolderDevice() != null) {
                holderObject.setHolderSerialNumber(charger.getHolderDevice().getSerialNumber());
            }
        }

        ErrorObject errorObject = new ErrorObject();
        errorObject.setCreationTimeStamp(time);
        errorObject.setChargerObject(chargerObject);
        errorObject.setHolderObject(holderObject);
        errorObject.setSoftwareRevision(charger.getSoftwareRevision());
        errorObject.setHolderSoftwareRevision(charger.getHolderSoftwareRevision());
        return errorObject;
    }

    /**
     * Treats a record as already stored when its charger, its holder and all four masks equal
     * those of an existing record. Id, timestamp and software revisions are ignored, so the same
     * fault reported again is not stored twice.
     */
    private boolean isDuplicate(List<ErrorObject> errorList, ErrorObject newErrorObject) {
        for (ErrorObject errorObject: errorList) {
            if (com.annimon.stream.Objects.equals(errorObject.getChargerObject(), newErrorObject.getChargerObject())
                    && com.annimon.stream.Objects.equals(errorObject.getHolderObject(), newErrorObject.getHolderObject())
                    && errorObject.getChargerError() == newErrorObject.getChargerError()
                    && errorObject.getHolderOneError() == newErrorObject.getHolderOneError()
                    && errorObject.getHolderOneSystemError() == newErrorObject.getHolderOneSystemError()
                    && errorObject.getHolderOneWarning() == newErrorObject.getHolderOneWarning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores each non-duplicate record in its own transaction and returns true if at least one was
     * written. Callers open the realm first and this method closes it in finally, so it must be
     * their last realm step. An exception cancels the open transaction and ends the loop, while
     * records committed before it stay.
     */
    private boolean saveErrors(List<ErrorObject> errorObjects) {
        boolean wasAdded = false;
        if (helper == null) {
            openRealm();
        }
        try {
            if (nextId == -1) {
                nextId = RealmHelper.getIdNumber(ErrorObject.class, helper.realm);
            }
            RealmResults<ErrorObject> errors = helper.realm.where(ErrorObject.class).findAll();

            for (ErrorObject errorObject: errorObjects) {
                // Each candidate takes an id before the duplicate check, so skipped records still
                // advance the counter.
                errorObject.setId(nextId++);
                if (!isDuplicate(errors, errorObject)) {
                    beginTransaction();
                    copyOrUpdateToRealm(errorObject);
                    commitTransaction();
                    wasAdded = true;
                }
            }
        } catch (Exception e) {
            cancelTransaction();
        } finally {
            closeRealm();
        }
        return wasAdded;
    }

    /**
     * Each add method builds one record through buildError and sets one mask from the enum
     * constant named by name. valueOf throws IllegalArgumentException for a name the enum does not
     * have.
     */
    void addHolderChargerError(ChargerDevice charger, ChargerObject chargerObject, HolderObject holderObject, long deviceNumber, long time, List list, String name) {
        ErrorObject errorObject = buildError(charger, chargerObject, holderObject, deviceNumber, time);
        errorObject.setChargerError(ChargerError.valueOf(name).getMask());
        list.add(errorObject);
    }

    private void addHolderWarning(ChargerDevice charger, ChargerObject chargerObject, HolderObject holderObject, long deviceNumber, long time, List list, String name) {
        ErrorObject errorObject = buildError(charger, chargerObject, holderObject, deviceNumber, time);
        errorObject.setHolderOneWarning(ErrorCode.valueOf(name).getMask());
        list.add(errorObject);
    }

    /**
     * A system error is stored with the holder system-defect flag bit as its holder error, plus
     * the ReaderError mask as its system error.
     */
    private void addHolderSystemError(ChargerDevice charger, ChargerObject chargerObject, HolderObject holderObject, long deviceNumber, long time, List list, String name) {
        ErrorObject errorObject = buildError(charger, chargerObject, holderObject, deviceNumber, time);
        errorObject.setHolderOneError(HolderError.HOLDER_ERROR_HOLDER_SYSTEM_DEFECT.getFlagBit());
        errorObject.setHolderOneSystemError(ReaderError.valueOf(name).getMask());
        list.add(errorObject);
    }

    @SuppressWarnings("PMD.NPathComplexity")
    private void addHolderError(ChargerDevice charger, ChargerObject chargerObject, HolderObject holderObject, long deviceNumber, long time, List list, String name) {
        ErrorObject errorObject = buildError(charger, chargerObject, holderObject, deviceNumber, time);
        errorObject.setHolderOneError(HolderError.valueOf(name).getFlagBit());
        list.add(errorObject);
    }

    /**
     * Charger-level faults have no holder, so buildError gets null and device number 0 and makes a
     * fresh holder for each of them.
     */
    private void addChargerFault(ChargerDevice charger, ChargerObject chargerObject, long time, List list, String name) {
        ErrorObject errorObject = buildError(charger, chargerObject, null, 0, time);
        errorObject.setChargerError(DeviceError.valueOf(name).getMask());
        list.add(errorObject);
    }

    private void addChargerError(ChargerDevice charger, ChargerObject chargerObject, long time, List list, String name) {
        ErrorObject errorObject = buildError(charger, chargerObject, null, 0, time);
        errorObject.setChargerError(DeviceError.valueOf(name).getMask());
        list.add(errorObject);
    }

    /**
     * Counts stored records whose chargerError equals -1 and whose charger has this serial. The
     * read runs inside a transaction, which commitTransactionSafely ends before the realm closes.
     */
    public synchronized int countChargerErrors(String chargerSerialNumber) {
        int errorsCounter = 0;
        openRealm();
        try {
            beginTransaction();
            RealmResults<ErrorObject> errorObjects = helper.realm.where(ErrorObject.class).equalTo("chargerError", -1).findAll();

            for (ErrorObject errorObject : errorObjects) {
                ChargerObject chargerObject = errorObject.getChargerObject();
                if (chargerObject != null && chargerSerialNumber.equals(chargerObject.getSerialNumber())) {
                    errorsCounter++;
                }
            }
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
        return errorsCounter;
    }

    /**
     * Records every error named in a parsed device status for the charger and its current holder,
     * and returns whether any new record was stored.
     */
    public synchronized boolean saveErrorReport(DeviceStatusParser status, ChargerDevice charger) {
        // Timestamps are kept in seconds, so 12345 ms becomes 12.
        long time = System.currentTimeMillis()/1000;

        openRealm();
        ChargerObject chargerObject = findOrCreateCharger(charger.getSerialNumber(), time);
        long deviceNumber = charger.getHolderDeviceNumber();
        // The holder is matched by device number only. When none is stored, each record later gets
        // its own new holder from buildError.
        HolderObject holderObject = helper.realm.where(HolderObject.class)
                .equalTo("deviceNumber", deviceNumber)
                .findFirst();
        // A stored holder that lacks a serial gets the connected holder's serial before any record
        // is built.
        if (holderObject != null && holderObject.getHolderSerialNumber() == null
                && charger.getHolderDevice() != null) {
            beginTransaction();
            holderObject.setHolderSerialNumber(charger.getHolderDevice().getSerialNumber());
            commitTransactionSafely();
        }
        List<ErrorObject> errorObjects = new ArrayList<>();

        Integer statusFlags = status.getStatusFlags();
        // Each group's names are read only when its flag field is present and non-zero.
        if (statusFlags != null && statusFlags != 0) { //Optional field checking
            com.annimon.stream.Stream.of(status.getChargerErrors()).forEach(name ->
                    addHolderChargerError(
                            charger, chargerObject,
                            holderObject, deviceNumber,
                            time, errorObjects, name ));
        }

        Integer holderWarningFlags = status.getHolderWarningFlags();
        if (holderWarningFlags != null && holderWarningFlags != 0) { //Optional field checking
            com.annimon.stream.Stream.of(status.getHolderWarnings()).forEach(name ->
                    addHolderWarning(charger, chargerObject,
                            holderObject, deviceNumber,
                            time, errorObjects, name));
        }

        Long systemCode = status.getSystemCode();
        if (systemCode != null && systemCode != 0) { //Optional field checking
            com.annimon.stream.Stream.of(status.getSystemErrors()).forEach(name ->
                    addHolderSystemError(charger, chargerObject,
                            holderObject, deviceNumber,
                            time, errorObjects, name));
        }

        Integer holderStatus = status.getHolderStatus();
        // The system-defect name is dropped here because the system-error records already carry
        // its flag bit, so it is not stored a second time as a separate holder error.
        if (holderStatus != null && holderStatus != 0) { //Optional field checking
            com.annimon.stream.Stream.of(status.getHolderErrors())
                    .filterNot(HolderError.HOLDER_ERROR_HOLDER_SYSTEM_DEFECT.toString()::equals)
                    .forEach(name ->
                            addHolderError(
                            charger, chargerObject,
                            holderObject, deviceNumber,
                            time, errorObjects, name));
        }

        return saveErrors(errorObjects);
    }

    /**
     * Records the catalog's active errors and active self-tests as charger-level records, skipping
     * a null list, and returns whether any new record was stored.
     */
    public synchronized boolean saveErrorStatus(ErrorCatalog status, ChargerDevice charger) {
        long time = System.currentTimeMillis()/1000;

        openRealm();
        ChargerObject chargerObject = findOrCreateCharger(charger.getSerialNumber(), time);
        List<ErrorObject> errorObjects = new ArrayList<>();

        if (status.getActiveErrors() != null) {
            com.annimon.stream.Stream.of(status.getActiveErrors()).forEach(name ->
                    addChargerFault(
                            charger, chargerObject,
                            time, errorObjects, name));
        }

        if (status.getActiveSelfTests() != null) {
            com.annimon.stream.Stream.of(status.getActiveSelfTests()).forEach(name ->
                    addChargerError(
                            charger, chargerObject,
                            time, errorObjects, name));
        }

        return saveErrors(errorObjects);
    }


    @Override
    @Deprecated
    public boolean save(RealmModel error) {
        return addError((ErrorObject)error);
    }

}

/*
 * Stores and reads pending charger records in Realm through one shared instance. Every public
 * operation is synchronized and follows the same shape: openRealm, then a query or write on
 * helper.realm, then closeRealm in a finally block, so the realm is closed even when the body
 * throws. Writes run inside executeTransaction. findBySerialNumber and getAllDevices bracket their
 * reads with beginTransaction and commitTransactionSafely and copy rows into PendingChargerDevice
 * objects before the realm closes. saveDevice and renameDevice only update existing rows, and no
 * method here inserts one.
 */
package com.brarera.iqos.reader.storage.charger;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;
import com.brarera.iqos.reader.storage.objects.device.PendingChargerDeviceRealm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class PendingChargerRepository extends RealmRepository<PendingChargerDeviceRealm> {
    @SuppressWarnings("unused")
    private static final String TAG = "n";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PendingChargerRepository instance;

    private PendingChargerRepository() {
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static PendingChargerRepository getInstance() {
        if (instance == null) {
            synchronized (PendingChargerRepository.class) {
                if (instance == null) {
                    instance = new PendingChargerRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Removes every row whose deviceSerialNumber matches, not just the first. Exceptions from the
     * transaction are caught and dropped, so the caller gets no signal of failure; closeRealm
     * still runs.
     */
    public synchronized void deleteBySerialNumber(String deviceSerialNumber) {
        openRealm();
        try {
            helper.realm.executeTransaction(realm -> deleteBySerialNumberInTransaction
                    (deviceSerialNumber, realm));
        } catch (Exception ex) {

        } finally {
            closeRealm();
        }
    }

    private void deleteBySerialNumberInTransaction(String deviceSerialNumber, Realm realm) {
        helper.realm
                .where(PendingChargerDeviceRealm.class)
                .equalTo("deviceSerialNumber", deviceSerialNumber)
                .findAll().deleteAllFromRealm();
    }

    /**
     * Returns true only when an existing row was found, differed in at least one compared field,
     * and the transaction completed. A missing row for the serial number gives false without
     * writing, and any exception also gives false; the finally block still closes the realm. The
     * boolean flags are compared through Objects.equals after autoboxing.
     */
    public synchronized boolean saveDevice(PendingChargerDevice charger) {
        openRealm();
        try {
            PendingChargerDeviceRealm device = helper.realm
                    .where(PendingChargerDeviceRealm.class)
                    .equalTo("deviceSerialNumber", charger.getSerialNumber()).findFirst();
            String assetKey = charger.getAssetKey();
            String codeIdentify = charger.getCodeIdentify();
            String productId = charger.getProductId();
            String parentProductId = charger.getParentProductId();
            String parentCodeIdentify = charger.getParentCodeIdentify();
            boolean ble = charger.isBle();
            String name = charger.getName();
            // Nothing to update when the device is unknown or all fields are unchanged
            if (device == null || Objects.equals(assetKey, device
                    .getAssetKey()) && Objects
                    .equals(codeIdentify, device.getCodeIdentify())
                    && Objects.equals(productId, device.getProductId()) && Objects
                    .equals(parentProductId, device
                            .getParentProductId()) && Objects
                    .equals(parentCodeIdentify, device
                            .getParentCodeIdentify())
                    && Objects.equals(ble, device
                    .isBLE()) && Objects
                    .equals(name, device.getName())) {
                return false;
            }

            // updateFields skips a null name, so passing a charger without a name never clears the
            // stored one, even though the comparison above counts a null name as a change.
            helper.realm.executeTransaction(realm -> updateFields(device, assetKey, codeIdentify,
                    productId, parentProductId, parentCodeIdentify, ble, name, realm));
        } catch (Exception ex) {
            return false;
        } finally {
            closeRealm();
        }
        return true;
    }


    /**
     * Returns true whether or not a row matched: an unknown serial number and an unchanged name
     * both return true without writing, and only an exception yields false. A null name always
     * goes through the transaction and is written to the row.
     */
    public synchronized boolean renameDevice(String deviceSerialNumber, String name) {
        openRealm();
        try {
            PendingChargerDeviceRealm device = helper.realm
                    .where(PendingChargerDeviceRealm.class)
                    .equalTo("deviceSerialNumber", deviceSerialNumber).findFirst();
            if (device != null) {
                if (name != null && name.equals(device.getName())) {
                    return true;
                }

                helper.realm.executeTransaction(realm -> updateName(device, name, realm));
                return true;
            }
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Returns a detached PendingChargerDevice copy, or null when no row matches. The copy is made
     * inside the try while the managed realm object is still readable, because after closeRealm in
     * the finally block it could no longer be accessed.
     */
    public synchronized PendingChargerDevice findBySerialNumber(String deviceSerialNumber) {
        openRealm();
        try {
            beginTransaction();
            PendingChargerDeviceRealm device = helper.realm
                    .where(PendingChargerDeviceRealm.class)
                    .equalTo("deviceSerialNumber", deviceSerialNumber).findFirst();
            return device == null ? null : new PendingChargerDevice(device);
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
    }

    /**
     * Runs the query before opening the transaction and deletes the live results inside it. Like
     * deleteBySerialNumber, it removes all matching rows and silently drops exceptions.
     */
    public synchronized void deleteAllBySerialNumber(String serialNumber) {
        openRealm();
        try {
            RealmResults<PendingChargerDeviceRealm> devices = helper.realm
                    .where(PendingChargerDeviceRealm.class).equalTo("deviceSerialNumber",
                            serialNumber).findAll();
            helper.realm.executeTransaction(realm -> deleteResults(devices, realm));
        } catch (Exception ignored) {
        } finally {
            closeRealm();
        }
    }

    /**
     * Copies every row into a PendingChargerDevice while the realm is open; an empty table yields
     * an empty list.
     */
    public synchronized List<PendingChargerDevice> getAllDevices() {
        openRealm();
        try {
            beginTransaction();
            return Stream.of(helper.realm
                    .where(PendingChargerDeviceRealm.class).findAll())
                    .map(PendingChargerDevice::new)
                    .collect(Collectors.toList());
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
    }

    private static void updateName(PendingChargerDeviceRealm device, String name, Realm realm) {
        device.setName(name);
    }

    private static void updateFields(PendingChargerDeviceRealm device, String assetKey, String
            codeIdentify, String productId, String parentProductId, String parentCodeIdentify,
            boolean ble, String name, Realm realm) {
        device.setAssetKey(assetKey);
        device.setCodeIdentify(codeIdentify);
        device.setProductId(productId);
        device.setParentProductId(parentProductId);
        device.setParentCodeIdentify(parentCodeIdentify);
        device.setBLE(ble);
        if (name != null) {
            device.setName(name);
        }
    }

    /**
     * Deletes all PendingChargerDeviceRealm objects in one call; clearAll runs it inside
     * executeTransaction.
     */
    private static void clearRealm(Realm realm) {
        realm.delete(PendingChargerDeviceRealm.class);
    }

    private static void deleteResults(RealmResults<?> results, Realm realm) {
        results.deleteAllFromRealm();
    }


    public synchronized void clearAll() {
        openRealm();
        try {
            helper.realm.executeTransaction(PendingChargerRepository::clearRealm);
        } catch (Exception ignore) {
        } finally {
            closeRealm();
        }
    }
}

/*
 * Reads stored holder devices (HolderDeviceRealm) and updates their fields, handing callers
 * HolderDevice objects built from the stored records. Each update method looks up the record by
 * deviceNumber and writes one group of fields inside executeTransaction through a static apply
 * helper. It returns whether a write happened, and any exception ends in false. updateName,
 * updateHaptic and updateDeviceFields write only when a value differs, while the other updates
 * write whenever the record exists. The find methods run their query between beginTransaction and
 * commitTransactionSafely. All public methods except getInstance are synchronized on the
 * singleton.
 */
package com.brarera.iqos.reader.storage.charger;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.objects.device.HolderDeviceRealm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class HolderDeviceDao extends RealmRepository<HolderDeviceRealm> {

    private static final String TAG = "k";

    private static volatile HolderDeviceDao instance;

    private HolderDeviceDao() {
        super();
    }

    private static void applyRegistrationFailure(HolderDeviceRealm holderDeviceRealm, HolderDevice holderDevice, Realm realm) {
        holderDeviceRealm.setRegistrationFailureReason(holderDevice.getRegistrationFailureReason());
    }

    private static void applyStatus(HolderDeviceRealm holderDeviceRealm,
                                    DeviceInfo.RegistrationStatus status, Realm realm) {
        holderDeviceRealm.setStatus(status.getStatusName());
    }

    private static void applyName(HolderDeviceRealm holderDeviceRealm, String name, Realm realm) {
        holderDeviceRealm.setName(name);
    }

    /**
     * Name is written only when non-null and status only when non-empty; the other fields are
     * overwritten even with null values.
     */
    private static void applyDeviceFields(final HolderDeviceRealm holderDeviceRealm,
                                          final String assetKey,
                                          final String codeIdentify,
                                          final String productId,
                                          final String parentProductId,
                                          final String parentCodeIdentify,
                                          final boolean isBLE,
                                          final String name,
                                          final String status,
                                          final Realm realm) {
        holderDeviceRealm.setAssetKey(assetKey);
        holderDeviceRealm.setCodeIdentify(codeIdentify);
        holderDeviceRealm.setProductId(productId);
        holderDeviceRealm.setParentProductId(parentProductId);
        holderDeviceRealm.setParentCodeIdentify(parentCodeIdentify);
        holderDeviceRealm.setBLE(isBLE);

        if (name != null) {
            holderDeviceRealm.setName(name);
        }
        if (status != null && !status.isEmpty()) {
            holderDeviceRealm.setStatus(status);
        }
    }


    private static void applySoftwareRevision(HolderDeviceRealm holderDeviceRealm, HolderDevice holderDevice, Realm realm) {
        holderDeviceRealm.setSoftwareRevision(holderDevice.getSoftwareRevision());
    }

    private static void applyWasPaired(HolderDeviceRealm holderDeviceRealm, HolderDevice holderDevice, Realm realm) {
        holderDeviceRealm.setWasPaired(holderDevice.wasPaired());
    }

    private static void applyHaptic(HolderDeviceRealm holderDeviceRealm, HolderDevice holderDevice, Realm realm) {
        holderDeviceRealm.setHaptic(holderDevice.getHaptic());
    }

    /**
     * Double-checked locking on the volatile instance field.
     */
    public static HolderDeviceDao getInstance() {
        if (instance == null) {
            synchronized (HolderDeviceDao.class) {
                if (instance == null) {
                    instance = new HolderDeviceDao();
                }
            }
        }
        return instance;
    }

    /**
     * The finally block commits and closes even when the method returns, and the caller receives a
     * HolderDevice built from the stored record, or null.
     */
    public synchronized HolderDevice findByDeviceNumber(final long deviceNumber) {
        openRealm();
        try {
            beginTransaction();
            HolderDeviceRealm deviceRealm = helper.realm.where(HolderDeviceRealm.class)
                    .equalTo("deviceNumber", deviceNumber)
                    .findFirst();
            return deviceRealm == null ? null : new HolderDevice(deviceRealm);
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
    }

    /**
     * Matches on the stored deviceSerialNumber field.
     */
    public synchronized HolderDevice findBySerialNumber(final String serialNumber) {
        openRealm();
        try {
            beginTransaction();
            HolderDeviceRealm deviceRealm = helper.realm.where(HolderDeviceRealm.class)
                    .equalTo("deviceSerialNumber", serialNumber)
                    .findFirst();
            return deviceRealm == null ? null : new HolderDevice(deviceRealm);
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
    }

    /**
     * A null name always counts as a change. For example, a stored name "A" with a new null name
     * writes null and returns true, and so does every later call with a null name.
     */
    public synchronized boolean updateName(HolderDevice holderDevice) {
        boolean hasBeenChanged = false;
        openRealm();
        try {
            HolderDeviceRealm devRealm = helper.realm
                    .where(HolderDeviceRealm.class)
                    .equalTo("deviceNumber", holderDevice.getDeviceNumber())
                    .findFirst();
            String name = holderDevice.getName();
            if (devRealm != null && (name == null || !name.equals(devRealm.getName()))) {
                helper.realm.executeTransaction(realm -> applyName(devRealm, name, realm));
                hasBeenChanged = true;
            }
        } catch (Exception ex) {

        } finally {
            closeRealm();
        }
        return hasBeenChanged;
    }

    public synchronized boolean updateHaptic(HolderDevice holderDevice) {
        boolean isUpdated = false;
        openRealm();
        try {
            HolderDeviceRealm devRealm = helper.realm
                    .where(HolderDeviceRealm.class)
                    .equalTo("deviceNumber", holderDevice.getDeviceNumber())
                    .findFirst();
            // Writes only when the stored haptic value differs from the device's.
            if (devRealm != null && devRealm.isHaptic() != holderDevice.getHaptic()) {
                helper.realm.executeTransaction(realm -> applyHaptic(devRealm, holderDevice, realm));
                isUpdated = true;
            }
        } catch (Exception ex) {

        } finally {
            closeRealm();
        }
        return isUpdated;
    }

    /**
     * Writes whenever the record exists, even if the value is unchanged.
     */
    public synchronized boolean updateWasPaired(HolderDevice holderDevice) {
        boolean isUpdated = false;
        openRealm();
        try {
            HolderDeviceRealm devRealm = helper.realm
                    .where(HolderDeviceRealm.class)
                    .equalTo("deviceNumber", holderDevice.getDeviceNumber())
                    .findFirst();
            if (devRealm != null) {
                helper.realm.executeTransaction(realm -> applyWasPaired(devRealm, holderDevice, realm));
                isUpdated = true;
            }
        } catch (Exception ex) {

        } finally {
            closeRealm();
        }
        return isUpdated;
    }

    public synchronized boolean updateSoftwareRevision(HolderDevice holderDevice) {
        boolean isUpdated = false;
        openRealm();
        try {
            HolderDeviceRealm devRealm = helper.realm
                    .where(HolderDeviceRealm.class)
                    .equalTo("deviceNumber", holderDevice.getDeviceNumber())
                    .findFirst();
            if (devRealm != null) {
                helper.realm.executeTransaction(realm -> applySoftwareRevision(devRealm, holderDevice, realm));
                isUpdated = true;
            }
        } catch (Exception ex) {

        } finally {
            closeRealm();
        }
        return isUpdated;
    }

    public synchronized boolean updateDeviceFields(HolderDevice holderDevice) {
        boolean isUpdated = false;
        openRealm();
        try {
            HolderDeviceRealm devRealm = helper.realm
                    .where(HolderDeviceRealm.class)
                    .equalTo("deviceNumber", holderDevice.getDeviceNumber())
                    .findFirst();

            String deviceSerialNumber = holderDevice.getSerialNumber();
            String assetKey = holderDevice.getAssetKey();
            String codeIdentify = holderDevice.getCodeIdentify();
            String productId = holderDevice.getProductId();
            String parentProductId = holderDevice.getParentProductId();
            String parentCodeIdentify = holderDevice.getParentCodeIdentify();
            String name = holderDevice.getName();
            // A null status throws here, inside the try, so the method returns false without
            // writing.
            String status = holderDevice.getStatus().getStatusName();
            boolean isBLE = holderDevice.isBLE();

            // Objects.equals compares values that may be null, and the boolean flags after boxing.
            // Any single difference triggers the write.
            if (devRealm != null && (
                    !Objects.equals(deviceSerialNumber, devRealm.getDeviceSerialNumber())
                            || !Objects.equals(assetKey, devRealm.getAssetKey())
                            || !Objects.equals(codeIdentify, devRealm.getCodeIdentify())
                            || !Objects.equals(productId, devRealm.getProductId())
                            || !Objects.equals(parentProductId, devRealm.getParentProductId())
                            || !Objects.equals(parentCodeIdentify, devRealm.getParentCodeIdentify())
                            || !Objects.equals(isBLE, devRealm.isBLE())
                            || !Objects.equals(name, devRealm.getName())
                            || !Objects.equals(status, devRealm.getStatus())
            )) {
                helper.realm.executeTransaction(realm -> applyDeviceFields(
                        devRealm,
                        assetKey, codeIdentify, productId, parentProductId, parentCodeIdentify, isBLE,
                        name, status, realm));
                isUpdated = true;
            }
        } catch (Exception ex) {

        } finally {
            closeRealm();
        }
        return isUpdated;
    }


    /**
     * A null status skips the lookup entirely and returns false.
     */
    public synchronized boolean updateStatus(HolderDevice holderDevice) {
        boolean isUpdated = false;
        DeviceInfo.RegistrationStatus status = holderDevice.getStatus();
        if (status != null) {
            openRealm();
            try {
                HolderDeviceRealm devRealm = helper.realm
                        .where(HolderDeviceRealm.class)
                        .equalTo("deviceNumber", holderDevice.getDeviceNumber())
                        .findFirst();
                if (devRealm != null) {
                    helper.realm.executeTransaction(realm -> applyStatus(devRealm, status, realm));
                    isUpdated = true;
                }
            } catch (Exception ex) {

            } finally {
                closeRealm();
            }
        }
        return isUpdated;
    }

    public synchronized boolean updateRegistrationFailure(HolderDevice holderDevice) {
        boolean isUpdated = false;
        openRealm();
        try {
            HolderDeviceRealm devRealm = helper.realm
                    .where(HolderDeviceRealm.class)
                    .equalTo("deviceNumber", holderDevice.getDeviceNumber())
                    .findFirst();
            if (devRealm != null) {
                helper.realm.executeTransaction(realm -> applyRegistrationFailure(devRealm, holderDevice, realm));
                isUpdated = true;
            }
        } catch (Exception ex) {

        } finally {
            closeRealm();
        }
        return isUpdated;
    }

    /**
     * Each stored record is mapped into a HolderDevice before the realm is closed.
     */
    public synchronized List<HolderDevice> getAllDevices() {
        openRealm();
        try {
            beginTransaction();
            RealmResults<HolderDeviceRealm> result = helper.realm.where(HolderDeviceRealm.class).findAll();
            return Stream.of(result)
                    .map(HolderDevice::new)
                    .collect(Collectors.toList());
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
    }

}

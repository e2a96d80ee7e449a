/*
 * Singleton repository for stored ChargerDeviceRealm records, looked up by the address field or by
 * deviceSerialNumber. Every public method follows the base-class pattern: openRealm, findFirst,
 * then either wrap the record in a ChargerDevice or run one executeTransaction that calls a small
 * static setter, and closeRealm in finally. Reads are bracketed by beginTransaction and
 * commitTransactionSafely, and the ChargerDevice wrappers are built while the realm is still open.
 * Update methods return false when no record matches, when nothing changed or when an exception is
 * caught, and true after a write. All public methods are synchronized on the instance, so they
 * never share the helper field concurrently.
 */
package com.brarera.iqos.reader.storage.charger;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.brarera.iqos.reader.storage.RealmRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.objects.device.ChargerDeviceRealm;
import com.brarera.iqos.reader.storage.objects.device.HolderDeviceRealm;

import io.realm.Realm;

import java.util.List;

public class ChargerDeviceRepository extends RealmRepository<ChargerDeviceRealm> {

    private static final String tag = ChargerLifeDataRepository.class.getSimpleName();

    /**
     * Created lazily by getInstance; the synchronized static method ensures only one instance is
     * built.
     */
    private static ChargerDeviceRepository instance;

    private ChargerDeviceRepository() {
        super();
    }

    /**
     * deleteFromRealm needs a write transaction, which removeDevice supplies through
     * executeTransaction.
     */
    private static void deleteDevice( ChargerDeviceRealm deleted, Realm r ) {
        deleted.deleteFromRealm();
    }

    public static synchronized ChargerDeviceRepository getInstance() {
        if ( instance == null ) {
            instance = new ChargerDeviceRepository();
        }
        return instance;
    }

    /**
     * The slotId argument is stored as the battery level; updateBatteryLevelOf passes the device's
     * battery reading here.
     */
    private static void updateBatteryLevel( ChargerDeviceRealm deviceRealm, int slotId, Realm realm ) {
        deviceRealm.setBatteryLevel( slotId );
    }

    private static void updateEpoch( ChargerDeviceRealm deviceRealm, Long epoch, Realm realm ) {
        deviceRealm.setEpoch( epoch );
    }

    /**
     * Asset key, code, product id, parent product id and parent code are always overwritten, even
     * with null. Name and status are written only when non-null, so a partial update keeps the
     * stored values.
     */
    private static void updateFields( ChargerDeviceRealm r, String asset, String code, String pid, String parent, String pCode, String name, String status, Realm realm ) {
        r.setAssetKey( asset );
        r.setCodeIdentify( code );
        r.setProductId( pid );
        r.setParentProductId( parent );
        r.setParentCodeIdentify( pCode );
        if ( name != null ) {
            r.setName( name );
        }
        if ( status != null ) {
            r.setStatus( status );
        }
    }

    /**
     * Copies status, registration data, name, product id, code and creation timestamp, overwriting
     * stored values even with null. getStatus must be non-null or this throws, which
     * updateDeviceBySerial turns into false.
     */
    private static void updateFromDevice( ChargerDeviceRealm existing, ChargerDevice updated, Realm r ) {
        existing.setStatus( updated.getStatus().getStatusName() );
        existing.setRegistrationFailureReason( updated.getRegistrationFailureReason() );
        existing.setRegistrationTime( updated.getRegistrationTime() );
        existing.setName( updated.getName() );
        existing.setProductId( updated.getProductId() );
        existing.setCodeIdentify( updated.getCodeIdentify() );
        existing.setCreationTimeStamp( updated.getCreationTimeStamp() );
    }

    private static void updateNotifyHolderCharged( ChargerDeviceRealm existing, boolean notify, Realm r ) {
        existing.setNotifyHolderCharged( notify );
    }

    private static void updateNotifyHolderNotCharging( ChargerDeviceRealm existing, boolean notify, Realm r ) {
        existing.setNotifyHolderNotCharging( notify );
    }

    private static void updateName( ChargerDeviceRealm existing, String name, Realm r ) {
        existing.setName( name );
    }

    private static void updatePairing( ChargerDeviceRealm existing, ChargerDevice device, Realm r ) {
        existing.setPairing( device.isPairing() );
    }

    private static void updateParentProductId( ChargerDeviceRealm existing, String parentProductId, Realm r ) {
        existing.setParentProductId( parentProductId );
    }

    private static void updateProductId( ChargerDeviceRealm deviceRealm, String productId, Realm r ) {
        deviceRealm.setProductId( productId );
    }

    private static void updateRegistrationFailure( ChargerDeviceRealm existing, ChargerDevice updated, Realm r ) {
        existing.setRegistrationFailureReason( updated.getRegistrationFailureReason() );
    }

    private static void updateSoftwareRevision( ChargerDeviceRealm deviceRealm, String swRevision, Realm r ) {
        deviceRealm.setSoftwareRevision( swRevision );
    }

    private static void updateStatus( ChargerDeviceRealm existing, DeviceInfo.RegistrationStatus status, Realm realm ) {
        existing.setStatus( status.getStatusName() );
    }

    /**
     * Reuses a stored holder with the same deviceNumber, or creates one with that number as its
     * primary key and fills it from the given holder; a null holder clears the link.
     */
    private void linkHolderDevice( HolderDevice holderDeviceRealm, ChargerDeviceRealm existing, Realm realm ) {
        HolderDeviceRealm holderRealm = null;
        if ( holderDeviceRealm != null ) {
            holderRealm = helper.realm.where( HolderDeviceRealm.class ).equalTo( "deviceNumber", holderDeviceRealm.getDeviceNumber() ).findFirst();
            if ( holderRealm == null ) {
                holderRealm = realm.createObject( HolderDeviceRealm.class, holderDeviceRealm.getDeviceNumber() );
                holderRealm.updateFields( holderDeviceRealm );
            }
        }
        existing.setHolderDevice( holderRealm );
    }

    /**
     * Returns null when no record has this address. The transaction only brackets the read, and
     * commitTransactionSafely swallows commit errors so the result is still returned.
     */
    public synchronized ChargerDevice getByAddress( String address ) {
        openRealm();
        try {
            beginTransaction();
            final ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", address ).findFirst();
            return deviceRealm == null ? null : new ChargerDevice( deviceRealm );
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
    }

    /**
     * The record is matched by address, not by object identity, so a detached copy can be passed
     * in.
     */
    public synchronized boolean removeDevice( ChargerDeviceRealm device ) {
        openRealm();
        try {
            final ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
            if ( deviceRealm == null ) {
                return false;
            }
            this.helper.realm.executeTransaction( realm -> deleteDevice( deviceRealm, realm ) );
            return true;
        } catch ( Exception exc ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Finds the charger by serial number and replaces its holder link in one transaction; a device
     * with no holder removes any stored link.
     */
    public synchronized boolean updateHolderDevice( ChargerDevice device ) {
        openRealm();
        try {
            final ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "deviceSerialNumber", device.getSerialNumber() ).findFirst();
            if ( deviceRealm == null ) {
                return false;
            }
            final HolderDevice holderDeviceRealm = device.getHolderDevice();
            this.helper.realm.executeTransaction( realm -> linkHolderDevice( holderDeviceRealm, deviceRealm, realm ) );
            return true;
        } catch ( Exception exc ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    public synchronized ChargerDevice getBySerialNumber( String serialNumber ) {
        openRealm();
        try {
            beginTransaction();
            final ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "deviceSerialNumber", serialNumber ).findFirst();
            return deviceRealm == null ? null : new ChargerDevice( deviceRealm );
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
    }

    /**
     * Writes only when the name differs. An equal non-null name returns false, while a null name
     * is always written, which clears the stored name.
     */
    public synchronized boolean updateDeviceName( final ChargerDevice device ) {
        openRealm();
        try {
            final ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
            final String updatedName = device.getName();
            if ( deviceRealm != null && !(updatedName != null && updatedName.equals( deviceRealm.getName() )) ) {
                helper.realm.executeTransaction( realm -> updateName( deviceRealm, updatedName, realm ) );
                return true;
            }
            return false;
        } catch ( Exception e ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Like getBySerialNumber, but any exception during the lookup is swallowed and null is
     * returned.
     */
    public synchronized ChargerDevice findBySerialNumber( String serialNumber ) {
        ChargerDeviceRealm chargerDeviceRealm;
        openRealm();
        ChargerDevice device = null;
        try {
            beginTransaction();
            chargerDeviceRealm = helper.realm.where( ChargerDeviceRealm.class ).equalTo( "deviceSerialNumber", serialNumber ).findFirst();
            if ( chargerDeviceRealm != null ) {
                device = new ChargerDevice( chargerDeviceRealm );
            }
        } catch ( Exception e ) {
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
        return device;
    }

    /**
     * A null epoch always triggers a write that stores null. Otherwise the stored epoch is
     * replaced only when it differs: 120 against a stored 100 writes and returns true, while 100
     * against 100 returns false.
     */
    public synchronized boolean updateEpochOf( ChargerDevice device ) {
        openRealm();
        try {
            ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
            Long epochDevice = device.getEpoch();
            if ( deviceRealm != null && ((epochDevice == null) || !epochDevice.equals( deviceRealm.getEpoch() )) ) {
                helper.realm.executeTransaction( realm -> updateEpoch( deviceRealm, epochDevice, realm ) );
                return true;
            }
            return false;
        } catch ( Exception e ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Looks up the record by address; an unknown address returns false.
     */
    public synchronized boolean updateBatteryLevelOf( ChargerDevice device ) {
        openRealm();
        try {
            ChargerDeviceRealm deviceRealm = helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
            int batteryLevel = device.getBatteryLevel();
            // Compares the battery level with the stored one and writes only on a
            // difference.
            if ( deviceRealm != null && batteryLevel != deviceRealm.getBatteryLevel() ) {
                helper.realm.executeTransaction( realm -> updateBatteryLevel( deviceRealm, batteryLevel, realm ) );
                return true;
            }
            return false;
        } catch ( Exception e ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Writes the pairing flag whenever the address is found, with no comparison against the stored
     * value.
     */
    public synchronized boolean updatePairingOf( ChargerDevice device ) {
        openRealm();
        try {
            ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
            if ( deviceRealm == null ) {
                return false;
            }
            helper.realm.executeTransaction( realm -> updatePairing( deviceRealm, device, realm ) );
            return true;
        } catch ( Exception exc ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Finds the record by serial number and writes all fields in one transaction when any compared
     * pair differs; an unknown serial returns false.
     */
    public synchronized boolean updateFieldsOf( ChargerDevice newDevice ) {
        openRealm();
        try {
            ChargerDeviceRealm device = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "deviceSerialNumber", newDevice.getSerialNumber() ).findFirst();
            final String asset = newDevice.getAssetKey();
            final String codeId = newDevice.getCodeIdentify();
            final String prodId = newDevice.getProductId();
            final String parentProd = newDevice.getParentProductId();
            final String parentCodeId = newDevice.getParentCodeIdentify();
            final String name = newDevice.getName();
            if ( device != null ) {
                // A null status stays null here, and updateFields then keeps the stored status.
                String status = newDevice.getStatus() != null ? newDevice.getStatus().getStatusName() : null;
                // The write is skipped, with no transaction, when Objects.equals holds for every field
                // pair.
                if ( Objects.equals( asset, device.getAssetKey() ) && Objects.equals( codeId, device.getCodeIdentify() ) && Objects.equals( prodId, device.getProductId() ) &&
                        Objects.equals( parentProd, device.getParentProductId() ) && Objects.equals( parentCodeId, device.getParentCodeIdentify() ) &&
                        Objects.equals( name, device.getName() ) && Objects.equals( status, device.getStatus() ) ) {
                    return false;
                } else {
                    this.helper.realm.executeTransaction( realm -> updateFields( device, asset, codeId, prodId, parentProd, parentCodeId, name, status, realm ) );
                    return true;
                }
            }
            return false;
        } catch ( Exception exc ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * A null status returns false without opening the realm; otherwise the stored status name is
     * replaced on the record with this address.
     */
    public synchronized boolean updateStatusOf( ChargerDevice updated ) {
        final DeviceInfo.RegistrationStatus status = updated.getStatus();
        if ( status != null ) {
            openRealm();
            try {
                final ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", updated.getAddress() ).findFirst();
                if ( deviceRealm == null ) {
                    return false;
                }
                this.helper.realm.executeTransaction( realm -> updateStatus( deviceRealm, status, realm ) );
                return true;
            } catch ( Exception exc ) {
                return false;
            } finally {
                closeRealm();
            }
        }
        return false;
    }

    /**
     * A null product id counts as no update and returns false before any database access.
     */
    public synchronized boolean updateProductIdOf( ChargerDevice device ) {
        final String productId = device.getProductId();
        if ( productId != null ) {
            openRealm();
            try {
                final ChargerDeviceRealm existing = helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
                if ( existing == null ) {
                    return false;
                }
                helper.realm.executeTransaction( realm -> updateProductId( existing, productId, realm ) );
                return true;
            } catch ( Exception exc ) {
                return false;
            } finally {
                closeRealm();
            }
        }
        return false;
    }

    /**
     * Builds a ChargerDevice for every stored record while the realm is open. An exception from
     * the query or the mapping reaches the caller only after the realm is closed.
     */
    public synchronized List<ChargerDevice> getAll() {
        List<ChargerDevice> devices;
        openRealm();
        try {
            beginTransaction();
            devices = Stream.of( this.helper.realm.where( ChargerDeviceRealm.class ).findAll() )
                    .map( ChargerDevice::new )
                    .collect( Collectors.toList() );
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
        return devices;
    }

    /**
     * The flag is read before the realm opens and is written whenever the address matches, even if
     * unchanged.
     */
    public synchronized boolean updateNotifyHolderChargedOf( ChargerDevice device ) {
        boolean notify = device.isNotifyHolderCharged();
        openRealm();
        try {
            final ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
            if ( deviceRealm == null ) {
                return false;
            }
            this.helper.realm.executeTransaction( r -> updateNotifyHolderCharged( deviceRealm, notify, r ) );
            return true;
        } catch ( Exception exc ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Same flow as updateNotifyHolderChargedOf, for the not-charging notification flag.
     */
    public synchronized boolean updateNotifyHolderNotChargingOf( ChargerDevice device ) {
        boolean notify = device.isNotifyHolderNotCharging();
        openRealm();
        try {
            final ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
            if ( deviceRealm == null ) {
                return false;
            }
            this.helper.realm.executeTransaction( r -> updateNotifyHolderNotCharging( deviceRealm, notify, r ) );
            return true;
        } catch ( Exception exc ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * A null parent product id returns false without touching the database.
     */
    public synchronized boolean updateParentProductIdOf( ChargerDevice device ) {
        final String parentProductId = device.getParentProductId();
        if ( parentProductId != null ) {
            openRealm();
            try {
                ChargerDeviceRealm existing = helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
                if ( existing == null ) {
                    return false;
                }
                helper.realm.executeTransaction( r -> updateParentProductId( existing, parentProductId, r ) );
                return true;
            } catch ( Exception exc ) {
                return false;
            } finally {
                closeRealm();
            }
        }
        return false;
    }

    /**
     * The failure reason is copied as is, so a null reason clears the stored one.
     */
    public synchronized boolean updateRegistrationFailureOf( ChargerDevice device ) {
        openRealm();
        try {
            ChargerDeviceRealm existing = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
            if ( existing == null ) {
                return false;
            }
            this.helper.realm.executeTransaction( realm -> updateRegistrationFailure( existing, device, realm ) );
            return true;
        } catch ( Exception e ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Full refresh keyed by serial number; updateFromDevice lists the fields copied.
     */
    public synchronized boolean updateDeviceBySerial( ChargerDevice updated ) {
        openRealm();
        try {
            ChargerDeviceRealm existing = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "deviceSerialNumber", updated.getSerialNumber() ).findFirst();
            if ( existing == null ) {
                return false;
            }
            this.helper.realm.executeTransaction( realm -> updateFromDevice( existing, updated, realm ) );
            return true;
        } catch ( Exception exc ) {
            return false;
        } finally {
            closeRealm();
        }
    }

    /**
     * Counts all stored charger records inside a read transaction; commit failures are swallowed
     * so the count is still returned.
     */
    public synchronized int count() {
        openRealm();
        int itemsCount;
        try {
            beginTransaction();
            itemsCount = (int) helper.realm.where( ChargerDeviceRealm.class ).count();
        } finally {
            commitTransactionSafely();
            closeRealm();
        }
        return itemsCount;
    }

    /**
     * A null revision returns false without database access; otherwise the revision is written
     * whenever the address matches, even if unchanged.
     */
    public synchronized boolean updateSoftwareRevisionOf( ChargerDevice device ) {
        final String softwareRevision = device.getSoftwareRevision();
        if ( softwareRevision != null ) {
            openRealm();
            try {
                ChargerDeviceRealm deviceRealm = this.helper.realm.where( ChargerDeviceRealm.class ).equalTo( "address", device.getAddress() ).findFirst();
                if ( deviceRealm == null ) {
                    return false;
                }
                helper.realm.executeTransaction( realm -> updateSoftwareRevision( deviceRealm, softwareRevision, realm ) );
                return true;
            } catch ( Exception e ) {
                return false;
            } finally {
                closeRealm();
            }
        }
        return false;
    }
}

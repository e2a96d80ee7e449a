/*
 * Reconciles locally stored devices with the server's list of registered products. onSuccess
 * parses the response and keeps only entries that have a serial number and a non-empty status. It
 * runs syncItem on each kept entry, recording every seen serial number in a shared set. It then
 * clears any orphan device whose serial number is not in that set: a pending charger is deleted,
 * and a charger or holder is marked UNREGISTERED. syncItem chooses between updating a charger,
 * updating an accessory or creating a pending charger, based on the server status and on what is
 * stored locally. All date parsing uses one static formatter.
 */
package com.brarera.iqos.helpers.webservices.products;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.AssetSyncCallback;
import com.brarera.iqos.helpers.webservices.consumer.ProductInfoRequest;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.main.events.device.DeviceAddedEvent;
import com.brarera.iqos.map.RegisteredDevice;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.charger.PendingChargerRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.DeviceInfo.ProductType;
import com.brarera.iqos.reader.storage.device.DeviceInfo.RegistrationStatus;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@Instrumented
public abstract class DeviceRegistrationSync extends BaseCallback {
    public static final String TAG = DeviceRegistrationSync.class.getSimpleName();

    private final Context context;
    /**
     * Only storeNewDevice sets this flag, and nothing resets it.
     */
    private boolean syncDone = false;

    /**
     * The pattern has no zone, so parsing uses the default time zone. The locale comes from the
     * language setting, read once when the class loads.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale(SettingsStore.getInstance().getLanguage()));

    public DeviceRegistrationSync(Context context) {
        this.context = context;
    }

    private void syncItem(Set<String> serialNumbers, RegisteredDevice registeredDevice) {
        // The server status text is upper-cased before it is mapped by fromName.
        RegistrationStatus registrationStatus = RegistrationStatus.fromName(registeredDevice.getStatus().toUpperCase());
        String serialNumber = registeredDevice.getDeviceSerialNumber();
        // The serial is recorded before any branch runs. An entry that changes nothing still
        // counts as synced, so the stale pass will not remove its stored device.
        serialNumbers.add(serialNumber);
        ChargerDevice storedCharger = ChargerDeviceRepository.getInstance().findBySerialNumber(serialNumber);
        HolderDevice storedAccessory = HolderDeviceDao.getInstance().findBySerialNumber(serialNumber);
        PendingChargerDevice storedPendingCharger = PendingChargerRepository.getInstance().findBySerialNumber(serialNumber);

        if (registrationStatus == RegistrationStatus.REGISTERED) {
            if (storedCharger != null) {
                // A charger that is already REGISTERED or UNPAIRED is left untouched, including
                // its identifiers and name.
                if (storedCharger.getStatus() == RegistrationStatus.REGISTERED ||
                        storedCharger.getStatus() == RegistrationStatus.UNPAIRED) {
                    return;
                }
                storedCharger.setStatus(registrationStatus);
                storedCharger.setRegistrationFailureReason(registeredDevice.getStatusMessage());

                Date registeredOn = new Date(0);
                if (registeredDevice.getRegisteredOn() != null) {
                    try {
                        registeredOn = dateFormat.parse(registeredDevice.getRegisteredOn());
                    } catch (ParseException e) {
                        // no op
                    }
                }
                // A missing or unparseable date leaves the epoch at 0. Since 0 is not above 1000,
                // the current time is used instead. A parsed server timestamp is kept.
                storedCharger.setRegistrationTime(registeredOn.getTime() > 1000 ? registeredOn.getTime() : System.currentTimeMillis());
                ChargerDeviceRepository.getInstance().updateStatusOf(storedCharger);
                // updateDevice sets the status again from the raw server text, persists the other
                // fields and deletes any pending charger with this serial.
                updateDevice(registeredDevice, serialNumber, storedCharger);
            } else if (ProductType.fromSerialNumber(serialNumber).isSupported()) {
                // store the new device and load its product info
                if (storedPendingCharger == null) {
                    // This runs only when no pending charger already exists for this serial, so
                    // repeated syncs neither queue it twice nor fetch its product info twice.
                    PendingChargerDevice pendingCharger = storeNewDevice(registeredDevice, serialNumber);
                    // AssetSyncCallback receives the product info fetched for the new pending
                    // charger.
                    new ProductInfoRequest(new AssetSyncCallback(pendingCharger, context), context, pendingCharger.getSerialNumber()).execute();
                }
            } else {
                // For an unsupported product type, only an existing accessory that is not yet
                // REGISTERED gets updated. An unknown serial of that kind is ignored.
                if (storedAccessory != null && storedAccessory.getStatus() != RegistrationStatus.REGISTERED) {
                    updateAccessory(registeredDevice, storedAccessory.getSerialNumber(), storedAccessory);
                }
            }
        } else if (registrationStatus == RegistrationStatus.FAILED) {
            // The charger is checked first. The accessory branch runs only when no charger is
            // stored or the stored charger is already FAILED. Statuses other than REGISTERED and
            // FAILED change nothing here.
            if (storedCharger != null && storedCharger.getStatus() != RegistrationStatus.FAILED) {
                storedCharger.setStatus(registrationStatus);
                storedCharger.setRegistrationFailureReason(registeredDevice.getStatusMessage());
                storedCharger.setRegistrationTime(0L);
                ChargerDeviceRepository.getInstance().updateStatusOf(storedCharger);
                ChargerDeviceRepository.getInstance().updateRegistrationFailureOf(storedCharger);
            } else if (storedAccessory != null && storedAccessory.getStatus() != RegistrationStatus.FAILED) {
                storedAccessory.setStatus(registrationStatus);
                storedAccessory.setRegistrationFailureReason(registeredDevice.getStatusMessage());
                storedAccessory.setRegistrationTime(0L);
                HolderDeviceDao.getInstance().updateStatus(storedAccessory);
                HolderDeviceDao.getInstance().updateRegistrationFailure(storedAccessory);
            }
        }
    }

    private PendingChargerDevice storeNewDevice(RegisteredDevice registeredDevice, String serialNumber) {
        // The hexadecimal tail of the serial number becomes the numeric id.
        PendingChargerDevice charger = new PendingChargerDevice(serialNumber, parseHexId(serialNumber));
        charger.setAssetKey(registeredDevice.getProductKey());
        charger.setCodeIdentify(registeredDevice.getCodentifyId());
        charger.setBle(registeredDevice.isBleDevice());
        charger.setProductId(registeredDevice.getProductId());
        charger.setParentProductId(registeredDevice.getParentProductId());
        charger.setParentCodeIdentify(registeredDevice.getParentCodentifyId());
        if (registeredDevice.getProductName() != null) {
            charger.setName(registeredDevice.getProductName());
        }
        if (registeredDevice.getStatus() != null) {
            // Here the raw status string goes to fromName without upper-casing.
            charger.setStatus(RegistrationStatus.fromName(registeredDevice.getStatus()));
        }
        if (registeredDevice.getStatusMessage() != null) {
            charger.setRegistrationFailureReason(registeredDevice.getStatusMessage());
        }

        if (registeredDevice.getRegisteredOn() != null) {
            try {
                // If parsing fails, the registration time keeps whatever the new
                // PendingChargerDevice holds, and the stack trace is printed.
                charger.setRegistrationTime(dateFormat.parse(registeredDevice.getRegisteredOn()).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The charger is queued before syncDone is set and DeviceAddedEvent is posted, so
        // listeners of the event can already find it.
        DeviceManager.getInstance().queuePendingCharger(charger);
        syncDone = true;
        IQOSApplication.getInstance().getEventBus()
                .post(new DeviceAddedEvent());
        return charger;
    }

    // a stored item is stale when the server response did not list its serial number
    private static boolean isStale(Set<String> syncedDeviceSerialNumbers, DeviceInfo storedItem) {
        return !syncedDeviceSerialNumbers.contains(storedItem.getSerialNumber());
    }

    private static void removeStoredItem(DeviceInfo storedItem) {
        // Pending chargers are deleted outright. Chargers and holders stay stored but are marked
        // UNREGISTERED, and other types are left as they are.
        if (storedItem instanceof PendingChargerDevice) {
            PendingChargerRepository.getInstance().deleteAllBySerialNumber(storedItem.getSerialNumber());
        } else if (storedItem instanceof ChargerDevice) {
            ChargerDevice charger = (ChargerDevice) storedItem;
            charger.setStatus(RegistrationStatus.UNREGISTERED);
            ChargerDeviceRepository.getInstance().updateStatusOf(charger);
        } else if (storedItem instanceof HolderDevice) {
            HolderDevice accessory = (HolderDevice) storedItem;
            accessory.setStatus(RegistrationStatus.UNREGISTERED);
            HolderDeviceDao.getInstance().updateStatus(accessory);
        }
    }

    private static boolean isValidProduct(RegisteredDevice registeredDevice) {
        // A null serial or a null or empty status rejects the entry. An empty serial number still
        // passes.
        return registeredDevice.getDeviceSerialNumber() != null &&
                registeredDevice.getStatus() != null &&
                !registeredDevice.getStatus().isEmpty();
    }

    @Override
    public void onSuccess(String responseString, final int statusCode) {
        super.onSuccess(responseString, statusCode);

        // The first pass fills this set and the second pass reads it, so the orphan pass must come
        // after every entry has been synced.
        final Set<String> syncedDeviceSerialNumbers = Collections.synchronizedSet(new HashSet<>());
        com.annimon.stream.Stream.of(parseProducts(responseString))
                .filter((com.annimon.stream.function.Predicate<RegisteredDevice>) DeviceRegistrationSync::isValidProduct)
                .forEach(registeredDevice -> syncItem(syncedDeviceSerialNumbers, registeredDevice));

        // Only the devices that DeviceManager returns as orphans are checked for staleness.
        com.annimon.stream.Stream.of(DeviceManager.getInstance().getOrphanDevices())
                .filter((com.annimon.stream.function.Predicate<DeviceInfo>) storedItem -> isStale(syncedDeviceSerialNumbers, storedItem))
                .forEach(DeviceRegistrationSync::removeStoredItem);
    }


    /**
     * The parser decides by the first character: "[" parses a list, "{" parses one object wrapped
     * in a singleton list, and anything else, including leading whitespace or an empty string,
     * yields an empty list.
     */
    public static List<RegisteredDevice> parseProducts(String responseString) {
        if (responseString.startsWith("[")) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<RegisteredDevice>>() {
            }.getType();
            // The condition is always false for a Gson instance, so parsing goes through
            // GsonInstrumentation.fromJson.
            return !(gson instanceof Gson) ? gson.fromJson(responseString, type)
                    : GsonInstrumentation.fromJson(gson, responseString, type);

        } else if (responseString.startsWith("{")) {
            Gson gson = new Gson();
            return Collections.singletonList(!(gson instanceof Gson) ? gson.fromJson(responseString, RegisteredDevice.class)
                    : GsonInstrumentation.fromJson(gson, responseString, RegisteredDevice.class));
        } else {
            return Collections.emptyList();
        }
    }

    // the id is the hexadecimal tail of the serial number
    private static long parseHexId(String serialNumber) {
        // Precondition: the serial must have at least 14 characters, and its tail must be valid
        // hex that fits in a long. For example, a 16-character serial ending in "1F" gives 31.
        return Long.parseLong(serialNumber.substring(14), 16);
    }

    private void updateDevice(RegisteredDevice product, String serialNumber, ChargerDevice device) {
        // The product and codentify identifiers are overwritten even when the server sends null,
        // while the name and status are changed only when present.
        device.setCodeIdentify(product.getCodentifyId());
        device.setProductId(product.getProductId());
        device.setParentProductId(product.getParentProductId());
        device.setParentCodeIdentify(product.getParentCodentifyId());
        if (product.getProductName() != null) {
            device.setName(product.getProductName());
        }
        if (product.getStatus() != null) {
            device.setStatus(RegistrationStatus.fromName(product.getStatus()));
        }

        ChargerDeviceRepository.getInstance().updateFieldsOf(device);
        // Deleting the pending entry keeps a serial from being stored both as a charger and as a
        // pending charger.
        PendingChargerRepository.getInstance().deleteBySerialNumber(serialNumber);
    }

    /**
     * Unlike updateDevice, this copies no product name and deletes no pending entry.
     */
    private void updateAccessory(RegisteredDevice product, String serialNumber, HolderDevice device) {
        device.setCodeIdentify(product.getCodentifyId());
        device.setProductId(product.getProductId());
        device.setParentProductId(product.getParentProductId());
        device.setParentCodeIdentify(product.getParentCodentifyId());
        if (product.getStatus() != null) {
            device.setStatus(RegistrationStatus.fromName(product.getStatus()));
        }

        HolderDeviceDao.getInstance().updateDeviceFields(device);
    }

    public boolean isSyncDone() {
        return syncDone;
    }
}

/*
 * Acts as a process-wide access point for charger, holder and pending-charger records, and for
 * settings kept in one private SharedPreferences file. Device reads and writes go to repository
 * and DAO singletons. When a repository reports a change, the manager sends a local
 * ACTION_DEVICE_UPDATE broadcast. Pairing and unpairing also send ACTION_DEVICE_PAIRING_STATUS
 * with serial, code and status extras. setContext must be called before any preference or
 * broadcast method, because both use the stored context. The list methods merge chargers, pending
 * chargers and holders. updateCharger moves a holder onto the charger that reported it.
 */
package com.brarera.iqos.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.webservices.consumer.AssetSyncCallback;
import com.brarera.iqos.helpers.webservices.consumer.ProductInfoRequest;
import com.brarera.iqos.main.bus.events.HolderAssetsLoadedEvent;
import com.brarera.iqos.main.events.models.StoreWrapper;
import com.brarera.iqos.main.bus.events.WhatsNewVersionEvent;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.notifications.LogRecordObserver;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.ChargerUuidStore;
import com.brarera.iqos.reader.storage.charger.ConsumerUuidStore;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.charger.HolderUuidDao;
import com.brarera.iqos.reader.storage.charger.PendingChargerRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;
import com.brarera.iqos.reader.storage.objects.ChargerUuidObject;
import com.brarera.iqos.reader.storage.objects.ConsumerUuidObject;
import com.brarera.iqos.reader.storage.objects.HolderUuidObject;
import com.brarera.iqos.reader.storage.objects.device.ChargerDeviceRealm;
import com.brarera.iqos.reader.storage.objects.device.PendingChargerDeviceRealm;
import com.brarera.iqos.reader.sync.StorageSyncRegistry;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DeviceManager {
    private static final String TAG = DeviceManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static DeviceManager instance;
    /**
     * Used by prefs() and by both broadcast methods, so it must be set through setContext before
     * any of them runs.
     */
    private Context context;

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Prefix for per-error timestamps; for example, type id 3 and code E1 give the key
     * ERROR_GROUP_3_E1.
     */
    private final static String ERROR_GROUP = "ERROR_GROUP_";
    private final static String KEEP_TRACKING_LOCATION = "KEEP_TRACKING_LOCATION";
    /**
     * Suffixes appended to an event code, so each event keeps its own latitude, longitude and
     * accuracy entries.
     */
    private final static String _LATITUDE = "_LATITUDE";
    private final static String _LONGITUDE = "_LONGITUDE";
    private final static String _ACCURACY = "_ACCURACY";
    private final static String ACTION_DEVICE_UPDATE = "ACTION_DEVICE_UPDATE";
    /**
     * Public action and extras for pairing-status broadcasts; the code here sends the status as
     * PAIRED or UNPAIRED.
     */
    public final static String ACTION_DEVICE_PAIRING_STATUS = "com.brarera.iqos.intent.action.ACTION_DEVICE_PAIRING_STATUS";
    private final static String LAST_UPDATE_PRODUCTS_TIME = "LAST_UPDATE_PRODUCTS_TIME";
    private final static String LATEST_WHATS_NEW_VERSION = "LATEST_WHATS_NEW_VERSION";
    private final static String DEVICE_COACHMARK_SHOWED = "DEVICE_COACHMARK_SHOWED";
    public final static String EXTRAS_DEVICE_PAIRING_STATUS = "EXTRAS_DEVICE_PAIRING_STATUS";
    public final static String EXTRAS_CHARGER_SERIAL = "EXTRAS_CHARGER_SERIAL";
    public final static String EXTRAS_CHARGER_CODE_IDENTIFY = "EXTRAS_CHARGER_CODE_IDENTIFY";
    /**
     * Suffixes appended to a device serial number, giving one update counter per charger and one
     * per holder.
     */
    private final static String _CHARGER_UPDATE_COUNT = "_CHARGER_UPDATE_COUNT";
    private final static String BETTER_SOLUTION_FOR_YOUR_MOM = "BETTER_SOLUTION_FOR_YOUR_MOM";
    private final static String _HOLDER_UPDATE_COUNT = "_HOLDER_UPDATE_COUNT";
    public static final String UNPAIRED = "unpaired";
    public static final String PAIRED = "paired";
    private final static String AL = "AL";

    /**
     * Opens the same private preferences file on every call; every setting in this class lives
     * there.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("iqosprefs", Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and writes them to disk in the background, so a
     * read that follows already sees the new value.
     */
    public void setFlag(String key, boolean flag) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    public void setErrorGroupTime(String errorTypeId, String code, long time) {
        prefs()
                .edit()
                .putLong(ERROR_GROUP + errorTypeId + "_" + code, time)
                .apply();
    }

    /**
     * Returns 0 when no time was ever stored for this type and code pair.
     */
    public long getErrorGroupTime(String errorTypeId, String code) {
        return prefs()
                .getLong(ERROR_GROUP + errorTypeId + "_" + code, 0);
    }

    /**
     * Values are stored as strings, so getSavedLocation has to parse them back with
     * Double.parseDouble.
     */
    public void saveLocation(String eventCode, Location location) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(eventCode + _LATITUDE, String.valueOf(location.getLatitude()));
        editor.putString(eventCode + _LONGITUDE, String.valueOf(location.getLongitude()));
        editor.putString(eventCode + _ACCURACY, String.valueOf(location.getAccuracy()));
        editor.apply();
    }

    /**
     * Returns latitude, longitude and accuracy in that order. It returns null if any of the three
     * is missing (parsing null throws NullPointerException) or is not a number.
     */
    public double[] getSavedLocation(String eventCode) {
        try {
            return new double[]{Double.parseDouble(prefs().getString(eventCode + _LATITUDE, null)),
                    Double.parseDouble(prefs().getString(eventCode + _LONGITUDE, null)),
                    Double.parseDouble(prefs().getString(eventCode + _ACCURACY, null))};
        } catch (NumberFormatException | NullPointerException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public boolean isTrackingLocation() {
        return prefs().getBoolean(KEEP_TRACKING_LOCATION, false);
    }

    /**
     * The flag is written before the analytics property is set; apply has already updated the
     * in-memory value by then.
     */
    public void setKeepTrackingLocation(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(KEEP_TRACKING_LOCATION, value);
        editor.apply();
        AnalyticsTracker.getInstance().setKeepTrackingLocationProperty();
    }

    public void setLastProductsUpdateTime(long currentTimeMillis) {
        prefs().edit().putLong(LAST_UPDATE_PRODUCTS_TIME, currentTimeMillis).apply();
    }

    /**
     * Returns -1 when no update time has been recorded.
     */
    public long getLastProductsUpdateTime() {
        return prefs().getLong(LAST_UPDATE_PRODUCTS_TIME, -1);
    }

    public boolean isDeviceCoachmarkShown() {
        return prefs().getBoolean(DEVICE_COACHMARK_SHOWED, false);
    }

    public void setDeviceCoachmarkShown(boolean shown) {
        prefs().edit().putBoolean(DEVICE_COACHMARK_SHOWED, shown).apply();
    }

    /**
     * Returns -1 when no version has been recorded.
     */
    public int getLatestWhatsNewVersion() {
        return prefs().getInt(LATEST_WHATS_NEW_VERSION, -1);
    }

    /**
     * Stores the version first, then posts WhatsNewVersionEvent on the application event bus.
     */
    public void setLatestWhatsNewVersion(int version) {
        prefs().edit().putInt(LATEST_WHATS_NEW_VERSION, version).apply();
        IQOSApplication.getInstance().getEventBus().post(new WhatsNewVersionEvent());
    }


    /**
     * Stores the bytes as given. getStoredKey RSA-decrypts what it reads back, so the bytes must
     * already be encrypted with the public key of the keystore entry under
     * RealmHelper.REALM_ALIAS.
     */
    public void saveKey(byte[] keyBytes) {
        putByteArray(keyBytes, BETTER_SOLUTION_FOR_YOUR_MOM);
    }

    /**
     * Keeps the array in its Arrays.toString form; for example, bytes {1, -2} become "[1, -2]",
     * which loadDecryptedKey parses back.
     */
    public void putByteArray(byte[] keyBytes, String keyName) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(keyName, Arrays.toString(keyBytes));
        editor.apply();
    }

    public byte[] getStoredKey() {
        return loadDecryptedKey(RealmHelper.REALM_ALIAS, BETTER_SOLUTION_FOR_YOUR_MOM);
    }

    /**
     * Returns null in four cases: the alias has no private-key entry, nothing is stored under
     * keyName, parsing throws, or decryption throws. Every exception is caught and printed.
     */
    public byte[] loadDecryptedKey(String alias, String keyName) {
        byte[] decryptedKey = null;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded with load(null) before its entries can be read.
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(alias, null);
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            String encryptedKey = prefs().getString(keyName, null);
            if (encryptedKey != null) {
                // Stored in Arrays.toString form: "[b1, b2, ...]"
                String[] byteTexts = encryptedKey.substring(1, encryptedKey.length() - 1).split(", ");
                // An empty array stored as "[]" leaves one empty string here; Byte.parseByte
                // rejects it, so the method returns null.
                byte[] encryptedKeyByte = new byte[byteTexts.length];
                for (int i = 0; i < byteTexts.length; i++) {
                    encryptedKeyByte[i] = Byte.parseByte(byteTexts[i]);
                }


                // Decrypts with the entry's private key, using RSA with PKCS#1 padding.
                decryptedKey = decryptRsa(encryptedKeyByte, ((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedKey;
    }


    /**
     * Input must be one ciphertext block made with the matching public key; a wrong key or corrupt
     * data makes doFinal throw.
     */
    public static byte[] decryptRsa(byte[] input, PrivateKey privKey) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privKey);
        return cipher.doFinal(input);
    }

    /**
     * RSA with PKCS#1 v1.5 padding encrypts a single block. The input must fit the key, for
     * example at most 245 bytes for a 2048-bit key; otherwise doFinal throws
     * IllegalBlockSizeException.
     */
    public static byte[] encryptRsa(byte[] input, PublicKey pubKey) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return cipher.doFinal(input);
    }

    /**
     * Stores the charger's epoch. Broadcasts only when the repository reports a change, so
     * listeners are not woken for a no-op.
     */
    public void saveChargerEpoch(ChargerDevice device) {
        if (ChargerDeviceRepository.getInstance().updateEpochOf(device)) {
            broadcastDeviceUpdate();
        }
    }

    /**
     * Broadcasts only when the repository reports that the rename took effect.
     */
    public void renamePendingCharger(String serialNumber, String codeIdentify) {
        if (PendingChargerRepository.getInstance().renameDevice(serialNumber, codeIdentify)) {
            broadcastDeviceUpdate();
        }
    }

    /**
     * Looks up the holder by the given device's device number.
     */
    public HolderDevice getHolderFor(DeviceInfo chargerDevice) {
        return HolderDeviceDao.getInstance().findByDeviceNumber(chargerDevice.getDeviceNumber());
    }

    /**
     * Compares codeIdentify against each device's address, walking the list in getAllDevices
     * order. The first match wins, and a null argument returns null at once.
     */
    public DeviceInfo findDeviceByCode(String codeIdentify) {
        if (codeIdentify == null) {
            return null;
        }
        List<DeviceInfo> devices = getInstance().getAllDevices();
        for (DeviceInfo device : devices) {
            if (codeIdentify.equals(device.getAddress())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Looks up by address, so callers pass the charger's address as code.
     */
    public ChargerDevice findCharger(String code) {
        return ChargerDeviceRepository.getInstance().getByAddress(code);
    }

    public List<ChargerDevice> getChargers() {
        return ChargerDeviceRepository.getInstance().getAll();
    }

    public List<PendingChargerDevice> getPendingChargers() {
        return PendingChargerRepository.getInstance().getAllDevices();
    }

    /**
     * Broadcasts PAIRED and a device update whatever save returns; the return value only reports
     * the repository's result.
     */
    public boolean addCharger(ChargerDevice charger) {
        if (charger == null) {
            throw new IllegalArgumentException("ChargerDevice can't be null");
        }
        boolean updated = ChargerDeviceRepository.getInstance()
                .save(new com.brarera.iqos.reader.storage.objects.device.ChargerDeviceRealm(charger));

        broadcastPairingStatus(charger.getSerialNumber(), charger.getCodeIdentify(), PAIRED);
        broadcastDeviceUpdate();
        return updated;
    }

    public boolean renameCharger(ChargerDevice charger) {
        // Stores the charger's new name. The sync registry refresh and broadcast happen only when
        // the repository actually changed it.
        boolean renamed = ChargerDeviceRepository.getInstance().updateDeviceName(charger);
        if (renamed) {
            StorageSyncRegistry.refreshMatching(charger);
            broadcastDeviceUpdate();
        }
        return renamed;
    }

    /**
     * Persists a charger as a pending record without any broadcast; forgetCharger uses this to
     * keep a registered charger after unpairing.
     */
    public void addPendingCharger(ChargerDevice pendingCharger) {
        if (pendingCharger == null) {
            throw new IllegalArgumentException("ChargerDevice can't be null");
        }
        PendingChargerRepository.getInstance()
                .save(new PendingChargerDeviceRealm(pendingCharger));
    }

    /**
     * Uses the same storage as addPendingCharger, for callers that already hold a pending record.
     */
    public void queuePendingCharger(PendingChargerDevice pendingCharger) {
        if (pendingCharger == null) {
            throw new IllegalArgumentException("ChargerDevice can't be null");
        }
        PendingChargerRepository.getInstance()
                .save(new PendingChargerDeviceRealm(pendingCharger));
    }

    /**
     * Returns the stored record with the same address, which can be a different object from the
     * one passed in.
     */
    public ChargerDevice getStoredCharger(ChargerDevice charger) {
        return ChargerDeviceRepository.getInstance().getByAddress(charger.getAddress());
    }

    /**
     * Maps a device to its stored record by type: chargers by address, pending chargers by serial
     * number, holders by device number. Any other type gives null.
     */
    public DeviceInfo resolveDevice(DeviceInfo source) {
        if (source == null) {
            return null;
        }
        switch (source.getDeviceType()) {
            case CHARGER:
                return getStoredCharger((ChargerDevice) source);
            case PENDING:
                return PendingChargerRepository.getInstance()
                        .findBySerialNumber(source.getSerialNumber());
            case HOLDER:
                return getHolderFor(source);
            default:
                return null;
        }
    }

    public List<HolderDevice> getHolders() {
        return HolderDeviceDao.getInstance().getAllDevices();
    }

    /**
     * Sent in-process through LocalBroadcastManager, so only receivers registered in this app get
     * it.
     */
    public void broadcastPairingStatus(String serialNumber, String codeIdentify, String status) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_CHARGER_SERIAL, serialNumber);
        bundle.putString(EXTRAS_CHARGER_CODE_IDENTIFY, codeIdentify);
        bundle.putString(EXTRAS_DEVICE_PAIRING_STATUS, status);
        Intent intentUpdatePairingStatus = new Intent(ACTION_DEVICE_PAIRING_STATUS);
        intentUpdatePairingStatus.putExtras(bundle);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intentUpdatePairingStatus);
    }

    /**
     * The intent carries no extras; it only signals that stored devices changed.
     */
    public void broadcastDeviceUpdate() {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ACTION_DEVICE_UPDATE));
    }

    /**
     * Stores the alerts flag under the AL key.
     */
    public void setAlerts(boolean al) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(AL, al);
        editor.apply();
    }

    /**
     * Keyed by serial number; for example, serial ABC gives ABC_CHARGER_UPDATE_COUNT. Returns 0
     * when never set.
     */
    public int getChargerUpdateCount(ChargerDevice chargerDevice) {
        return prefs().getInt(chargerDevice.getSerialNumber() + _CHARGER_UPDATE_COUNT, 0);
    }

    /**
     * Stores the count first, then posts a StoreWrapper for the charger on the event bus.
     */
    public void setChargerUpdateCount(ChargerDevice chargerDevice, int updateCount) {
        prefs().edit().putInt(chargerDevice.getSerialNumber() + _CHARGER_UPDATE_COUNT, updateCount).apply();
        IQOSApplication.getInstance().getEventBus().post(new StoreWrapper(chargerDevice));
    }

    /**
     * Gives the source's holder to the stored charger at the same address. It returns at once when
     * the source's serial equals its holder's serial, and it needs a non-null holder. First,
     * chargers at other addresses with the same holder number lose their holder. Then the first
     * charger at the source's address with a different holder number takes the source's holder.
     * Example: source at A with holder 7; stored B has 7 and A has 5. B is cleared and A gets 7.
     */
    public void updateCharger(ChargerDevice source, boolean notify) {
        HolderDevice holder = source.getHolderDevice();
        if (source.getSerialNumber() != null
                && source.getSerialNumber().equals(holder.getSerialNumber())) {
            return;
        }
        List<ChargerDevice> chargers = getChargers();
        long incomingNumber = source.getHolderDeviceNumber();
        String incomingAddress = source.getAddress();
        // A one-element array lets the lambdas below record a change, since a captured local
        // variable cannot be reassigned.
        boolean[] modified = new boolean[1];
        Stream.of(chargers).filter((charger) -> matchesCodeSameIdDiffer(incomingNumber, incomingAddress, charger))
                .forEach((charger) -> {
                    clearHolder(modified, charger);
                });
        Stream.of(chargers).filter((charger) -> matchesCodeOtherId(incomingNumber, incomingAddress, charger)).findFirst()
                .ifPresent((charger) -> {
                    assignHolder(source, modified, charger);
                });
        // Broadcasts once however many chargers changed, and only when the caller asked for
        // notification.
        if (notify && modified[0]) {
            broadcastDeviceUpdate();
        }
    }

    /**
     * True for a charger at a different address that holds the incoming holder number.
     */
    private static boolean matchesCodeSameIdDiffer(long incomingNumber, String incomingAddress, ChargerDevice charger) {
        return incomingNumber == charger.getHolderDeviceNumber()
                && !incomingAddress.equals(charger.getAddress());
    }

    /**
     * Persists the cleared holder through the repository straight away.
     */
    private static void clearHolder(boolean[] modified, ChargerDevice charger) {
        charger.setHolderDevice(null);
        ChargerDeviceRepository.getInstance().updateHolderDevice(charger);
        modified[0] = true;
    }

    /**
     * True for the charger at the incoming address whose holder number differs; a charger already
     * holding the right number is left alone.
     */
    private static boolean matchesCodeOtherId(long incomingNumber, String incomingAddress, ChargerDevice charger) {
        return incomingNumber != charger.getHolderDeviceNumber()
                && incomingAddress.equals(charger.getAddress());
    }

    private static void assignHolder(ChargerDevice source, boolean[] modified, ChargerDevice existing) {
        existing.setHolderDevice(source.getHolderDevice());
        ChargerDeviceRepository.getInstance().updateHolderDevice(existing);
        modified[0] = true;
    }

    /**
     * Broadcasts only when the DAO's updateName returns true.
     */
    public void saveHolder(HolderDevice device) {
        if (HolderDeviceDao.getInstance().updateName(device)) {
            broadcastDeviceUpdate();
        }
    }

    /**
     * Broadcasts only when the DAO's updateHaptic returns true.
     */
    public void saveHolderHaptic(HolderDevice device) {
        if (HolderDeviceDao.getInstance().updateHaptic(device)) {
            broadcastDeviceUpdate();
        }
    }

    public int getHolderUpdateCount(HolderDevice holderDevice) {
        return prefs().getInt(holderDevice.getSerialNumber() + _HOLDER_UPDATE_COUNT, 0);
    }

    /**
     * Posts a StoreWrapper for the holder after storing, as setChargerUpdateCount does for
     * chargers.
     */
    public void setHolderUpdateCount(HolderDevice holderDevice, int updateCount) {
        prefs().edit().putInt(holderDevice.getSerialNumber() + _HOLDER_UPDATE_COUNT, updateCount).apply();
        IQOSApplication.getInstance().getEventBus().post(new StoreWrapper(holderDevice));
    }

    /**
     * Creates a random UUID the first time a serial is seen and stores it, so later calls for the
     * same serial return the same id.
     */
    public String getOrCreateConsumerUuid(String serialNumber) {
        String consumerId = ConsumerUuidStore.getInstance().findAnonymizedConsumerId(serialNumber);
        if (consumerId == null) {
            consumerId = UUID.randomUUID().toString();
            ConsumerUuidObject uuidObject = new ConsumerUuidObject(serialNumber, consumerId);
            ConsumerUuidStore.getInstance().save(uuidObject);
        }
        return consumerId;
    }

    /**
     * Serials longer than 14 characters keep their first 14 characters followed by a random UUID;
     * shorter ones are stored unchanged. The pair is saved, so the result stays the same across
     * calls. A null serial with nothing stored returns null and saves nothing.
     */
    public String getOrCreateChargerUuid(String chargerSN) {
        String anonymizedChargerSN = ChargerUuidStore.getInstance().findAnonymizedSerialNumber(chargerSN);
        if (anonymizedChargerSN == null) {
            if (chargerSN != null) {
                // For example, a 16-character serial gives its first 14 characters plus a
                // 36-character UUID, 50 characters in all.
                if (chargerSN.length() > 14) {
                    anonymizedChargerSN = chargerSN.substring(0, 14) + UUID.randomUUID().toString();
                } else {
                    anonymizedChargerSN = chargerSN;
                }
                ChargerUuidObject uuidObject = new ChargerUuidObject(chargerSN, anonymizedChargerSN);
                ChargerUuidStore.getInstance().save(uuidObject);
            }
        }
        return anonymizedChargerSN;
    }

    /**
     * Works like getOrCreateChargerUuid, except that a serial of 14 characters or fewer is
     * replaced by a plain random UUID instead of being kept.
     */
    public String getOrCreateHolderUuid(String holderSN) {
        String anonymizedHolderSN = HolderUuidDao.getInstance().findAnonymizedSerialNumber(holderSN);
        if (anonymizedHolderSN == null) {
            if (holderSN != null) {
                if (holderSN.length() > 14) {
                    anonymizedHolderSN = holderSN.substring(0, 14) + UUID.randomUUID().toString();
                } else {
                    anonymizedHolderSN = UUID.randomUUID().toString();
                }
                HolderUuidObject uuidObject = new HolderUuidObject(holderSN, anonymizedHolderSN);
                HolderUuidDao.getInstance().save(uuidObject);
            }
        }
        return anonymizedHolderSN;
    }

    /**
     * Collects the device numbers of holders attached to chargers; chargers without a holder are
     * skipped.
     */
    private List<Long> collectHolderIds(List<ChargerDevice> chargers) {
        return Stream.of(chargers).filter((source) -> hasHolder(source))
                .map((source) -> getHolderId(source)).collect(Collectors.toList());
    }

    private static boolean hasHolder(ChargerDevice source) {
        return source.getHolderDevice() != null;
    }

    private static Long getHolderId(ChargerDevice source) {
        return source.getHolderDevice().getDeviceNumber();
    }

    /**
     * Collects the device numbers of holders attached to pending chargers, skipping those without
     * one.
     */
    private List<Long> collectPendingChargerIds(List<PendingChargerDevice> pendingChargers) {
        return Stream.of(pendingChargers).filter((pendingCharger) -> hasChargerDevice(pendingCharger))
                .map((pendingCharger) -> getPendingChargerId(pendingCharger)).collect(Collectors.toList());
    }

    private static boolean hasChargerDevice(PendingChargerDevice pendingCharger) {
        return pendingCharger.getHolderDevice() != null;
    }

    private static Long getPendingChargerId(PendingChargerDevice pendingCharger) {
        return pendingCharger.getHolderDevice().getDeviceNumber();
    }

    /**
     * Does nothing for null. Otherwise it removes the stored record, disconnects by address,
     * unpairs, and then broadcasts UNPAIRED and a device update.
     */
    public void unpairCharger(ChargerDevice source) {
        if (source == null) {
            return;
        }
        ChargerDeviceRepository.getInstance()
                .removeDevice(new ChargerDeviceRealm(source));
        notifyUpdate();
        DeviceConnectionManager.getInstance().disconnect(source.getAddress());
        DeviceConnectionManager.getInstance().unpair(source);
        broadcastPairingStatus(source.getSerialNumber(), source.getCodeIdentify(), UNPAIRED);
        broadcastDeviceUpdate();
    }

    public void notifyUpdate() {

    }

    public int getChargerCount() {
        return ChargerDeviceRepository.getInstance().count();
    }

    /**
     * First links the holder, with a broadcast. If the holder has no asset key, it starts a
     * product info request; if it has one, it posts HolderAssetsLoadedEvent. Without a holder
     * nothing follows.
     */
    public void registerCharger(ChargerDevice source) {
        updateCharger(source, true);
        if (source.getHolderDevice() != null) {
            if (source.getHolderDevice().getAssetKey() == null
                    || source.getHolderDevice().getAssetKey().isEmpty()) {
                new ProductInfoRequest(new AssetSyncCallback(source.getHolderDevice(), IQOSApplication.getInstance().getApplicationContext()),
                        IQOSApplication.getInstance().getApplicationContext(), source.getHolderDevice().getSerialNumber()).execute();
            } else {
                IQOSApplication.getInstance().getEventBus().post(new HolderAssetsLoadedEvent());
            }
        }
    }

    /**
     * Always unpairs first. If the serial is known, a REGISTERED charger is kept as a pending
     * record, its stored errors are deleted and the log observer is told. Without a serial, only
     * the unpair happens.
     */
    public void forgetCharger(ChargerDevice source) {
        DeviceManager.getInstance().unpairCharger(source);
        if (source.getSerialNumber() != null) {
            if (source.getStatus() == DeviceInfo.RegistrationStatus.REGISTERED) {
                DeviceManager.getInstance().addPendingCharger(source);
            }
            ErrorLogRepository.getInstance().deleteChargerErrors(source.getSerialNumber());
            LogRecordObserver.getInstance().notifyLogRecordInserted();
        }
    }

    /**
     * Returns chargers, then holders, then pending chargers. A holder is left out only when its
     * device number is in both the paired list and the pending list.
     */
    public List<DeviceInfo> getKnownDevices() {
        List<ChargerDevice> chargers = getChargers();
        List<PendingChargerDevice> pendingChargers = getPendingChargers();
        List<Long> paired = collectHolderIds(chargers);
        List<Long> pending = collectPendingChargerIds(pendingChargers);

        Stream<DeviceInfo> holderStream = Stream
                .of(getHolders())
                .filter((holder) -> isHolderOutsideLists(paired, pending, holder))
                .map((holder) -> asPairedDevice(holder));
        Stream<ChargerDevice> chargerStream = Stream.of(chargers);
        Stream<PendingChargerDevice> pendingStream = Stream.of(pendingChargers);
        return Stream.<DeviceInfo>concat(Stream.<DeviceInfo>concat(chargerStream, holderStream), pendingStream)
                .collect(Collectors.toList());
    }

    /**
     * Builds the same merged list as getKnownDevices, then keeps only devices whose status is
     * REGISTERED.
     */
    public List<DeviceInfo> getOrphanDevices() {
        List<ChargerDevice> chargers = getChargers();
        List<PendingChargerDevice> pendingChargers = getPendingChargers();

        List<Long> paired = collectHolderIds(chargers);
        List<Long> pending = collectPendingChargerIds(pendingChargers);

        Stream<DeviceInfo> holderStream = Stream
                .of(getHolders())
                .filter((holder) -> isHolderNotInLists(paired, pending, holder))
                .map((holder) -> asStatusDevice(holder));
        Stream<ChargerDevice> chargerStream = Stream.of(chargers);
        Stream<PendingChargerDevice> pendingStream = Stream.of(pendingChargers);

        return Stream.<DeviceInfo>concat(Stream.<DeviceInfo>concat(chargerStream, holderStream), pendingStream)
                .filter((device) -> isRegistered(device))
                .collect(Collectors.toList());
    }

    private static DeviceInfo asPairedDevice(HolderDevice holder) {
        return holder;
    }

    /**
     * True unless the number is in both lists; for example, a holder attached only to a charger is
     * still kept.
     */
    private static boolean isHolderOutsideLists(List paired, List pending, HolderDevice holder) {
        return !paired.contains(holder.getDeviceNumber())
                || !pending.contains(holder.getDeviceNumber());
    }

    private static boolean isHolderNotInLists(List paired, List pending, HolderDevice holder) {
        return !paired.contains(holder.getDeviceNumber())
                || !pending.contains(holder.getDeviceNumber());
    }

    /**
     * Returns the same list, so the collector in getAllDevices appends holders to devices instead
     * of filling a new list.
     */
    private static List asList(List chargerDevices) {
        return chargerDevices;
    }

    private static DeviceInfo asStatusDevice(HolderDevice holder) {
        return holder;
    }

    /**
     * Order is chargers, then pending chargers, then holders. A holder needs a non-null code and
     * must not be in both the charger list and the pending number list.
     */
    public List<DeviceInfo> getAllDevices() {
        List<ChargerDevice> chargers = getChargers();
        List<PendingChargerDevice> pendingChargers = getPendingChargers();
        List<Long> holders = collectHolderIds(chargers);
        List<Long> pendingCharger = collectPendingChargerIds(pendingChargers);

        Stream<DeviceInfo> holderStream = Stream
                .of(getHolders())
                .filter((holder) -> isHolderMissingFrom(holders, pendingCharger, holder))
                .map((holder) -> asDevice(holder));

        List<DeviceInfo> devices = new ArrayList<>();
        devices.addAll(chargers);
        devices.addAll(pendingChargers);

        // Matching holders are collected into the same list
        holderStream.collect(Collectors.toCollection(() -> asList(devices)));
        return devices;
    }

    private static DeviceInfo asDevice(HolderDevice holder) {
        return holder;
    }

    private static boolean isHolderMissingFrom(List holders, List pendingCharger, HolderDevice holder) {
        return holder.getCodeIdentify() != null && (!holders.contains(holder.getDeviceNumber())
                || !pendingCharger.contains(holder.getDeviceNumber()));
    }

    /**
     * Chargers come before holders, and only devices with REGISTERING status are included.
     */
    public List<DeviceInfo> getRegisteringDevices() {
        List<DeviceInfo> devices = new ArrayList<>();
        List<ChargerDevice> chargers = getChargers();
        List<HolderDevice> holders = getHolders();
        devices.addAll(Stream.of(chargers).filter((device) -> isRegisteringCharger(device))
                .collect(Collectors.toList()));
        devices.addAll(Stream.of(holders).filter((holder) -> isRegistering(holder))
                .collect(Collectors.toList()));
        return devices;
    }

    /**
     * Calling equals on the constant keeps a null status from throwing.
     */
    private static boolean isRegistering(HolderDevice holder) {
        return DeviceInfo.RegistrationStatus.REGISTERING.equals(holder.getStatus());
    }

    private static boolean isRegisteringCharger(ChargerDevice device) {
        return DeviceInfo.RegistrationStatus.REGISTERING.equals(device.getStatus());
    }

    private static boolean isRegistered(DeviceInfo device) {
        return DeviceInfo.RegistrationStatus.REGISTERED.equals(device.getStatus());
    }


}

/*
 * Opens and maintains the app's encrypted Realm database. Each RealmHelper opens an instance from
 * a configuration that getRealmConfiguration builds from the static key bytes, the hashed user
 * name and a stepwise schema migration. Most static helpers create their own RealmHelper, run one
 * query or transaction and close the instance in a finally block. encryptRealm can swap the key
 * for a random 64-byte one that is saved encrypted with an Android Keystore RSA key, copying a
 * file with the older name into the new file. init, setUserName and encryptRealm change state the
 * configuration reads, so they should run before the first instance is opened.
 */
package com.brarera.iqos.reader.storage;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.support.annotation.Keep;
import android.util.Log;

import com.annimon.stream.Stream;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.objects.ChargerLifeDataObject;
import com.brarera.iqos.reader.storage.objects.ChargerUuidObject;
import com.brarera.iqos.reader.storage.objects.ConsumerUuidObject;
import com.brarera.iqos.reader.storage.objects.ErrorLogItemObject;
import com.brarera.iqos.reader.storage.objects.ErrorLogObject;
import com.brarera.iqos.reader.storage.objects.ErrorObject;
import com.brarera.iqos.reader.storage.objects.ExperienceIndexRangeToReadObject;
import com.brarera.iqos.reader.storage.objects.ExperienceObject;
import com.brarera.iqos.reader.storage.objects.HolderLifeDataObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;
import com.brarera.iqos.reader.storage.objects.HolderUuidObject;
import com.brarera.iqos.reader.storage.objects.device.ChargerDeviceRealm;
import com.brarera.iqos.reader.storage.objects.device.HolderDeviceRealm;
import com.brarera.iqos.reader.storage.objects.device.PendingChargerDeviceRealm;
import com.brarera.iqos.reader.storage.objects.stats.DailyStatsObject;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqos.reader.utils.HashUtils;
import com.brarera.iqossdk.NativeKeys;

import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * The static state below is shared by every caller in the process; the realm field is the only
 * per-instance state, and whoever creates a RealmHelper owns that instance and must close it.
 */
@Keep
public class RealmHelper {
    /**
     * Schema version written into each configuration; the migration's last case is 35, so a file
     * at any version from 1 to 35 ends at 36, and a new schema change needs this raised together
     * with a new case appended at the end of the switch.
     */
    private static final int SCHEMA_VERSION = 36;
    public final Realm realm;
    /**
     * Alias under which encryptRealm stores its generated RSA key pair in the Android Keystore.
     */
    public static final String REALM_ALIAS = NativeKeys.getKeyString();
    private static final String TAG = RealmHelper.class.getSimpleName();
    /**
     * Suffix that encryptRealm looks for among the app's files to find a database still encrypted
     * with the initial key.
     */
    private static final String oldRealmName = "_ENCRYPTED.realm";
    /**
     * Suffix appended to the user name to form the current database file name, for example a hash
     * followed by _ENCRYPTEDNEW.realm.
     */
    private static final String newRealmName = "_ENCRYPTEDNEW.realm";
    /**
     * Configuration last built by getRealmConfiguration; volatile so a value written under the
     * method's lock is seen by other threads.
     */
    private static volatile RealmConfiguration configuration;
    /**
     * Prefix of the database file name; setUserName replaces it with a hash.
     */
    private static String userName = "anonymous";
    /**
     * Realm encryption key; starts with the value from NativeKeys and is replaced by encryptRealm
     * with either the stored key or a freshly generated random key.
     */
    private static byte[] bytes = NativeKeys.getKeyBytes();
    /**
     * Size setting kept for callers; nothing in this class reads it besides its getter.
     */
    private static int maxConsumptionRecordsInRequest = 100;


    /**
     * Opens the current database; if opening throws for any reason, the file is deleted and opened
     * again empty, so stored data is lost rather than the app failing, and an exception from the
     * second attempt propagates to the caller.
     */
    public RealmHelper() {
        Realm temp;
        try {
            temp = Realm.getInstance(getRealmConfiguration(newRealmName));
        } catch (Exception e) {
            // String.valueOf keeps Log.e from receiving a null message when the exception has
            // none.
            Log.e(TAG, String.valueOf(e.getMessage()));
            Realm.deleteRealm(getRealmConfiguration(newRealmName));
            temp = Realm.getInstance(getRealmConfiguration(newRealmName));
        }
        // Assigned through temp because a final field can be set only once, and each branch of the
        // try supplies a different instance.
        realm = temp;

    }


    public static void cleanDBIfRequired() {
        getRealmDBSize();
    }

    /**
     * Removes every object of every model in a single transaction; the instance is closed in
     * finally whether or not the delete succeeds.
     */
    public static void clearDB() {
        Realm realm = new RealmHelper().realm;

        try {
            realm.beginTransaction();
            realm.deleteAll();
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Compacts the current database file and returns Realm's result, which is false when the file
     * is still open in this process.
     */
    public static boolean compactRealm() {
        return Realm.compactRealm(getRealmConfiguration(newRealmName));
    }

    /**
     * Deletes charger life data created strictly before the given timestamp; returns true after
     * commit, or cancels the transaction and returns false on any exception, and always closes its
     * own instance.
     */
    private static boolean deleteChargerLifeDataOlderThan(long deleteBeforeTimeStatmp) {
        RealmHelper realmHelper = new RealmHelper();
        try {
            realmHelper.realm.beginTransaction();
            realmHelper.realm.where(ChargerLifeDataObject.class).lessThan("creationTimeStamp",
                    deleteBeforeTimeStatmp).findAll().deleteAllFromRealm();
            realmHelper.realm.commitTransaction();
            return true;
        } catch (Exception e) {
            realmHelper.realm.cancelTransaction();
            return false;
        } finally {
            realmHelper.realm.close();
        }
    }

    /**
     * Same pattern as the charger cleanup, applied to experience records: strict less-than on
     * creationTimeStamp, one transaction, false on failure.
     */
    private static boolean deleteExperienceOlderThan(long deleteBeforeTimeStatmp) {
        RealmHelper realmHelper = new RealmHelper();
        try {
            realmHelper.realm.beginTransaction();
            realmHelper.realm.where(ExperienceObject.class).lessThan("creationTimeStamp",
                    deleteBeforeTimeStatmp).findAll().deleteAllFromRealm();
            realmHelper.realm.commitTransaction();
            return true;
        } catch (Exception e) {
            realmHelper.realm.cancelTransaction();
            return false;
        } finally {
            realmHelper.realm.close();
        }
    }

    /**
     * Deletes every HolderLifeDataObject whose id matches, together with the holder object it
     * links to, in one transaction; any failure, including a missing linked holder object, cancels
     * the whole transaction and returns false.
     */
    public static boolean deleteHolderLifeDataObjectById(int id) {
        RealmHelper realmHelper = new RealmHelper();
        try {
            realmHelper.realm.beginTransaction();
            RealmResults<HolderLifeDataObject> objects = realmHelper.realm.where(HolderLifeDataObject.class).equalTo("id", id).findAll();
            Iterator<HolderLifeDataObject> iterator = objects.iterator();
            while (iterator.hasNext()) {
                HolderLifeDataObject obj = iterator.next();
                // The linked holder object is fetched and deleted before its owner, because a
                // deleted Realm object can no longer be read to reach its links.
                obj.getHolderObject().deleteFromRealm();
                obj.deleteFromRealm();
            }
            realmHelper.realm.commitTransaction();
            return true;
        } catch (Exception e) {
            realmHelper.realm.cancelTransaction();
            return false;
        } finally {
            realmHelper.realm.close();
        }
    }

    /**
     * Deletes holder life data created strictly before the given timestamp, with the same
     * commit-or-cancel handling and true/false result as the other age-based deletions.
     */
    private static boolean deleteHolderLifeDataOlderThan(long deleteBeforeTimeStatmp) {
        RealmHelper realmHelper = new RealmHelper();
        try {
            realmHelper.realm.beginTransaction();
            realmHelper.realm.where(HolderLifeDataObject.class).lessThan("creationTimeStamp",
                    deleteBeforeTimeStatmp).findAll().deleteAllFromRealm();
            realmHelper.realm.commitTransaction();
            return true;
        } catch (Exception e) {
            realmHelper.realm.cancelTransaction();
            return false;
        } finally {
            realmHelper.realm.close();
        }
    }

    /**
     * Keeps a one-week window starting at the oldest stored experience and deletes older
     * experiences and life data; with no experiences, or if reading the minimum fails, nothing is
     * deleted.
     */
    public static void deleteOldData() {
        final Number minTimeStamp = getOldestExperienceTimeStamp();
        if (minTimeStamp != null) {
            // one week in milliseconds after the oldest experience
            long deleteBeforeTimeStamp = minTimeStamp.longValue() + 604800000L;
            // The three deletions run in separate transactions and their results are ignored, so
            // one table can be cleaned while another is left unchanged after a failure.
            deleteExperienceOlderThan(deleteBeforeTimeStamp);
            deleteHolderLifeDataOlderThan(deleteBeforeTimeStamp);
            deleteChargerLifeDataOlderThan(deleteBeforeTimeStamp);
        }
    }

    /**
     * Selects the encryption key before the database is opened. A stored key is reused as is;
     * otherwise a Keystore RSA pair and a random key are created, any old-name file is
     * re-encrypted into the new name, and the random key is saved encrypted with the RSA public
     * key. getRealmConfiguration reads bytes when it builds a configuration, so only
     * configurations built afterwards use the new key. Any exception is printed and swallowed,
     * leaving bytes unchanged unless the final assignment was reached.
     */
    public static void encryptRealm(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // A stored key means this setup already ran, so no new key is generated and no
                // file is copied.
                byte[] existingKey = DeviceManager.getInstance().getStoredKey();
                if (existingKey != null) {
                    bytes = existingKey;
                } else {
                    // The RSA pair is stored in the Android Keystore under REALM_ALIAS, and only
                    // its public half is used here to encrypt the random database key before
                    // saving it.
                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

                    keyPairGenerator.initialize(new KeyPairGeneratorSpec.Builder(ctx).setAlias(REALM_ALIAS)
                            .setSubject(new X500Principal("CN=" + "YourSomethingRandom1")).setSerialNumber(BigInteger.valueOf(666))
                            .setStartDate(new Date())
                            .setKeySize(1024).setEndDate(new SimpleDateFormat("MM.yyyy").parse("10.2050")).build());

                    KeyPair kp = keyPairGenerator.generateKeyPair();

                    // One-element array so the lambda below can write the found name; if several
                    // files end with the old suffix, the last one visited wins.
                    final String[] oldFileName = {""};
                    Stream.of(ctx.getFilesDir().listFiles())
                            .filter(file -> file.getName().endsWith(".realm"))
                            .forEach(file -> {
                                if (file.getName().endsWith(oldRealmName)) {
                                    oldFileName[0] = file.getName();
                                }
                            });

                    // Realm requires a 64-byte encryption key, which is why exactly 64 random
                    // bytes are drawn.
                    byte[] randomKey = new byte[64];
                    new SecureRandom().nextBytes(randomKey);

                    // An empty name means no old-name file exists, so there is nothing to copy and
                    // the new file will be created empty under the new key.
                    if (!oldFileName[0].isEmpty()) {
                        // The old file is opened with the key currently in bytes, which at this
                        // point is still the initial key, since bytes is replaced only at the end
                        // of this branch.
                        RealmConfiguration oldConfig = new RealmConfiguration.Builder().schemaVersion(SCHEMA_VERSION)
                                .name(oldFileName[0])
                                .encryptionKey(bytes)
                                .build();
                        Realm oldRealm = Realm.getInstance(oldConfig);
                        try {
                            // Writes a copy encrypted with the new random key to the current file
                            // name, so getRealmConfiguration finds the data once bytes holds that
                            // key.
                            oldRealm.writeEncryptedCopyTo(new File(ctx.getFilesDir(), userName + newRealmName), randomKey);
                        } finally {
                            oldRealm.close();
                        }
                        // The old file is deleted only after the copy returned and the instance
                        // was closed, so a failed copy skips the deletion by jumping to the catch.
                        Realm.deleteRealm(oldConfig);
                    }

                    // The key is saved before bytes switches to it; if saving throws, bytes keeps
                    // its previous value.
                    DeviceManager.getInstance().saveKey(DeviceManager.encryptRsa(randomKey, kp.getPublic()));
                    final int len = randomKey.length;
                    bytes = Arrays.copyOf(randomKey, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getConsumptionMaxRecordsInRequest() {
        return maxConsumptionRecordsInRequest;
    }

    /**
     * Number of open Realm instances across all threads for the current database configuration.
     */
    public static int getGlobalInstancesCount() {
        return Realm.getGlobalInstanceCount(getRealmConfiguration(newRealmName));
    }

    /**
     * Next id for a new object of the given class: one more than the largest stored id, or 0 when
     * the table is empty, so ids 0, 3 and 7 give 8. The caller supplies an open instance, and this
     * method neither opens nor closes it.
     */
    public static int getIdNumber(Class realmCache, Realm realm) {
        final Number maxId = realm.where(realmCache).max("id");
        return maxId != null ? (maxId.intValue() + 1) : 0;
    }

    /**
     * Returns the smallest experience creationTimeStamp, or null when there are no experiences or
     * the query throws; the instance is closed before returning in either case.
     */
    private static Number getOldestExperienceTimeStamp() {
        RealmHelper realmHelper = new RealmHelper();
        try {
            return realmHelper.realm.where(ExperienceObject.class).min("creationTimeStamp");
        } catch (Exception ex) {

        } finally {
            realmHelper.realm.close();
        }
        return null;
    }

    /**
     * Synchronized so concurrent callers never build and assign the configuration at the same
     * time. A configuration is reused only when the held one's file name equals the requested
     * name; otherwise a new one is built from the current bytes, userName, schema version,
     * compaction rule and migration.
     */
    private static synchronized RealmConfiguration getRealmConfiguration(final String realmName) {
        if (configuration == null || !configuration.getRealmFileName().equals(realmName)) {
            // compactOnLaunch returns true for any sizes, so Realm compacts the file each time it
            // is first opened in a process.
            configuration = new RealmConfiguration.Builder()
                    .encryptionKey(bytes)
                    .schemaVersion(SCHEMA_VERSION).name(userName + realmName)
                    .compactOnLaunch((totalBytes, usedBytes) -> true)
                    .migration((realm, oldVersion, newVersion) -> {
                        final RealmSchema schema = realm.getSchema();
                        // Cases have no break, so a file at version N runs its own step and every
                        // later one down to case 35. For example, oldVersion 33 runs the steps for
                        // 33, 34 and 35.
                        switch ((int) oldVersion) {
                            case 1:
                                schema.get(HolderDeviceRealm.class.getSimpleName()).transform(obj -> {
                                    String serial = obj.getString("deviceSerialNumber");
                                    if (serial != null) {
                                        String fixedSerial = serial;
                                        if (!serial.equals(fixedSerial))
                                            obj.setString("deviceSerialNumber", fixedSerial);
                                    }
                                });
                                List<DynamicRealmObject> toDeletePending = new ArrayList<>();
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName()).transform(obj -> {
                                    String serial = obj.getString("deviceSerialNumber");
                                    if (serial != null) {
                                        String fixedSerial = serial;
                                        if (!serial.equals(fixedSerial))
                                            toDeletePending.add(obj);
                                    }
                                });

                                for (DynamicRealmObject obj : toDeletePending) {
                                    obj.deleteFromRealm();
                                }

                            // Adds the charger status column and marks every existing charger as
                            // registered, since the new String column starts as null for old rows.
                            case 2:
                                schema.get(ChargerDeviceRealm.class.getSimpleName()).addField("status", String.class).transform(obj -> {
                                    if (obj.getString("status") == null) {
                                        obj.setString("status", DeviceInfo.RegistrationStatus.REGISTERED.getStatusName());
                                    }
                                });
                            case 3:
                            // Versions 3 to 6 share one step, so a file at any of them receives
                            // the productId columns below.
                            case 4:
                            case 5:
                            case 6:
                                schema.get(ChargerDeviceRealm.class.getSimpleName()).addField("productId", String.class);
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName()).addField("productId", String.class);
                                schema.get(HolderDeviceRealm.class.getSimpleName()).addField("productId", String.class);
                            case 7:
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName()).addField("address", String.class);
                            case 8:
                                schema.get(ChargerDeviceRealm.class.getSimpleName()).addField("softwareRevision", String.class);
                            case 9:
                                schema.get(ExperienceObject.class.getSimpleName()).addField("softwareRevision", String.class);
                                schema.get(ChargerLifeDataObject.class.getSimpleName()).addField("softwareRevision", String.class);
                                schema.get(HolderLifeDataObject.class.getSimpleName()).addField("softwareRevision", String.class);
                                schema.get(ErrorObject.class.getSimpleName()).addField("softwareRevision", String.class);
                            // New boolean columns start false for old rows; the transforms set
                            // them true so existing chargers and pending chargers keep their
                            // notifications enabled.
                            case 10:
                                schema.get(ChargerDeviceRealm.class.getSimpleName())
                                        .addField("isNotifyHolderNotCharging", boolean.class)
                                        .addField("isNotifyHolderCharged", boolean.class)
                                        .transform(obj -> {
                                            obj.set("isNotifyHolderNotCharging", true);
                                            obj.set("isNotifyHolderCharged", true);
                                        });

                                schema.get(PendingChargerDeviceRealm.class.getSimpleName())
                                        .addField("isNotificationEnabled", boolean.class)
                                        .addField("isNotifyHolderNotCharging", boolean.class)
                                        .addField("isNotifyHolderCharged", boolean.class)
                                        .transform(obj -> {
                                            obj.set("isNotificationEnabled", true);
                                            obj.set("isNotifyHolderNotCharging", true);
                                            obj.set("isNotifyHolderCharged", true);
                                        });

                            // Seeds the new initialStartHeating column of each existing experience
                            // with its startHeating value.
                            case 11:
                                schema.get(ExperienceObject.class.getSimpleName()).addField("initialStartHeating", long.class).transform(obj ->
                                        obj.setLong("initialStartHeating", obj.getLong("startHeating")));

                            // Creates the three serial and consumer id mapping tables, each keyed
                            // by its original identifier as primary key.
                            case 12:
                                schema.create(ChargerUuidObject.class.getSimpleName())
                                        .addField("serialNumber", String.class, FieldAttribute.PRIMARY_KEY)
                                        .addField("anonymizedSerialNumber", String.class);

                                schema.create(ConsumerUuidObject.class.getSimpleName())
                                        .addField("consumerId", String.class, FieldAttribute.PRIMARY_KEY)
                                        .addField("anonymizedConsumerId", String.class);

                                schema.create(HolderUuidObject.class.getSimpleName())
                                        .addField("serialNumber", String.class, FieldAttribute.PRIMARY_KEY)
                                        .addField("anonymizedSerialNumber", String.class);


                            // Pending chargers without a serial number are collected during the
                            // transform and deleted only after that pass finishes, so the pass is
                            // not changed while it runs.
                            case 13:
                                List<DynamicRealmObject> toDeleteNullPending = new ArrayList<>();
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName()).transform(obj -> {
                                    String serial = obj.getString("deviceSerialNumber");
                                    if (serial == null) {
                                        toDeleteNullPending.add(obj);
                                    }
                                });

                                for (DynamicRealmObject obj : toDeleteNullPending) {
                                    obj.deleteFromRealm();
                                }

                            case 14:
                                schema.get(ChargerDeviceRealm.class.getSimpleName())
                                        .addField("holderChargedVibrationMills", int.class);
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName())
                                        .addField("holderChargedVibrationMills", int.class);
                            case 15:
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName())
                                        .addField("softwareRevision", String.class);
                            case 16:
                            // Each addField here is guarded by hasField because adding a column
                            // that already exists throws, so the step works whether or not the
                            // column is already there.
                            case 17: {
                                if (!schema.get(HolderDeviceRealm.class.getSimpleName()).hasField("softwareRevision")) {
                                    schema.get(HolderDeviceRealm.class.getSimpleName())
                                            .addField("softwareRevision", String.class);
                                }

                                if (!schema.get(ExperienceObject.class.getSimpleName()).hasField("experienceIndex")) {
                                    schema.get(ExperienceObject.class.getSimpleName())
                                            .addField("experienceIndex", int.class).transform(obj -> obj.setInt("experienceIndex", -1));
                                }
                            }
                            // Creates the error log table with an int primary key id.
                            case 18:
                                schema.create(ErrorLogObject.class.getSimpleName())
                                        .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                                        .addField("isDismissed", boolean.class)
                                        .addField("isCritical", boolean.class)
                                        .addField("chargerSerialNumber", String.class)
                                        .addField("errorDescriptionKey", String.class)
                                        .addField("softwareRevision", String.class)
                                        .addField("creationTimeStamp", long.class);
                            case 19:
                                schema.get(HolderObject.class.getSimpleName())
                                        .addField("holderSerialNumber", String.class);
                            case 20:
                                schema.get(ExperienceObject.class.getSimpleName()).addField("holderSoftwareRevision", String.class);

                                schema.get(ChargerLifeDataObject.class.getSimpleName()).addField("holderSoftwareRevision", String.class);

                                schema.get(HolderLifeDataObject.class.getSimpleName()).addField("holderSoftwareRevision", String.class);

                                schema.get(ErrorObject.class.getSimpleName()).addField("holderSoftwareRevision", String.class);
                            case 21:
                                schema.create(ExperienceIndexRangeToReadObject.class.getSimpleName())
                                        .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                                        .addField("lastRecordIndex", int.class)
                                        .addField("oldestRecordIndex", int.class)
                                        .addField("timeCorrection", long.class)
                                        .addField("chargerSerialNumber", String.class);
                            case 22:
                                schema.create(DailyStatsObject.class.getSimpleName())
                                        .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                                        .addField("date", long.class, FieldAttribute.INDEXED)
                                        .addField("chargerSerialNumber", String.class, FieldAttribute.INDEXED)

                                        .addField("chargerConnectedTime", long.class)
                                        .addField("dailyExperiencesCount", int.class)
                                        .addField("dailyPuffCount", int.class)
                                        .addField("maxBatteryLevel", int.class)
                                        .addField("minBatteryLevel", int.class)
                                        .addField("totalExperiencesCount", int.class)

                                        .addField("holderSerialNumber", String.class, FieldAttribute.INDEXED);
                            // The range table is dropped and recreated with more fields and
                            // indexes, so rows stored in it before this step are discarded.
                            case 23:
                                schema.remove(ExperienceIndexRangeToReadObject.class.getSimpleName());
                                schema.create(ExperienceIndexRangeToReadObject.class.getSimpleName())
                                        .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                                        .addField("lastRecordIndex", int.class)
                                        .addField("oldestRecordIndex", int.class)
                                        .addField("timeCorrection", long.class)
                                        .addField("chargerSerialNumber", String.class, FieldAttribute.INDEXED)
                                        .addField("isCompleted", boolean.class, FieldAttribute.INDEXED)
                                        .addField("checkedExperiencesCount", int.class)
                                        .addField("maxRecordsCapacity", int.class)
                                        .addField("isCircularMemory", boolean.class);
                            case 24:
                                schema.get(ErrorLogObject.class.getSimpleName())
                                        .addField("isViewed", boolean.class);
                            case 25:
                                // Removal is wrapped in try because the table may not exist in the
                                // file being migrated.
                                try {
                                    schema.remove("ManualDeviceRealm");
                                } catch (Exception ex) {
                                    // not found
                                }
                                schema.get(ChargerDeviceRealm.class.getSimpleName()).addField("registrationTime", long.class);
                                schema.get(ChargerDeviceRealm.class.getSimpleName()).addField("registrationFailureReason", String.class);
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName()).addField("registrationTime", long.class);
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName()).addField("status", String.class);
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName()).addField("registrationFailureReason", String.class);
                            case 26:
                                schema.get(PendingChargerDeviceRealm.class.getSimpleName()).addField("creationTimeStamp", long.class);
                            case 27:
                                schema.create(ErrorLogItemObject.class.getSimpleName())
                                        .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                                        .addField("chargerSerialNumber", String.class, FieldAttribute.INDEXED)
                                        .addField("chargerSoftwareRevision", String.class)
                                        .addField("holderSerialNumber", String.class, FieldAttribute.INDEXED)
                                        .addField("holderSoftwareRevision", String.class)
                                        .addField("isSynchronized", boolean.class)
                                        .addField("dumpLevel", int.class)
                                        .addField("timestamp", long.class)
                                        .addField("error", int.class)
                                        .addField("data1", int.class)
                                        .addField("data2", int.class)
                                        .addField("notSupported", boolean.class)
                                        .addField("creationTs", long.class)
                                        .addField("dumpRecordIndex", int.class, FieldAttribute.INDEXED);

                                // Changes the column from int to long through a temporary column:
                                // add the long column, copy each value, remove the int column,
                                // then rename, so each row keeps its value under the original
                                // name.
                                schema.get(ErrorObject.class.getSimpleName())
                                        .addField("chargerErrorNew", long.class).transform(obj -> obj.setLong("chargerErrorNew", obj.getInt("chargerError")))
                                        .removeField("chargerError")
                                        .renameField("chargerErrorNew", "chargerError");

                            case 28:
                                // Existing log items are explicitly marked as not coming from a
                                // holder.
                                schema.get(ErrorLogItemObject.class.getSimpleName())
                                        .addField("isHolderLogItem", boolean.class, FieldAttribute.INDEXED)
                                        .transform(obj -> obj.setBoolean("isHolderLogItem", false));

                            case 29:
                                schema.get(ErrorLogObject.class.getSimpleName())
                                        .addField("isHolderError", boolean.class).addField("holderDeviceNumber", long.class);

                            // Adds holder registration columns; the transform runs right after
                            // status is added and marks every existing holder as unregistered.
                            case 30:
                                schema.get(HolderDeviceRealm.class.getSimpleName())
                                        .addField("status", String.class)
                                        .transform(obj -> {
                                            obj.setString("status", DeviceInfo.RegistrationStatus.UNREGISTERED.getStatusName());
                                        })
                                        .addField("registrationTime", long.class)
                                        .addField("registrationFailureReason", String.class);

                            case 31:
                                schema.get(ExperienceObject.class.getSimpleName())
                                        .addField("chargerInitialTime", long.class)
                                        .addField("chargerEpochTime", long.class)
                                        ;

                                schema.get(ErrorLogItemObject.class.getSimpleName())
                                        .addField("chargerEpochTime", long.class)
                                        .addField("chargerInitialTime", long.class)
                                        .addField("holderEpochTime", long.class)
                                        .addField("holderInitialTime", long.class)
                                        ;
                            // Adds two error log text columns and an index on creationTimeStamp,
                            // and moves the log item index from dumpRecordIndex to timestamp.
                            case 32:
                                schema.get(ErrorLogObject.class.getSimpleName())
                                        .addField("errorGroupCode", String.class)
                                        .addField("reactionType", String.class)
                                        .addIndex("creationTimeStamp");

                                schema.get(ErrorLogItemObject.class.getSimpleName())
                                        .addIndex("timestamp").removeIndex("dumpRecordIndex");
                            // Fills the group code, key and reaction type of each existing error
                            // log with "NONE", so old rows do not keep the null values left by the
                            // previous step.
                            case 33:
                                schema.get(ErrorLogObject.class.getSimpleName())
                                        .addField("errorKey", String.class)
                                        .transform(obj -> {
                                            obj.set("errorGroupCode", "NONE");
                                            obj.setString("errorKey", "NONE");
                                            obj.setString("reactionType", "NONE");
                                        });
                            case 34:
                                schema.get(ChargerDeviceRealm.class.getSimpleName())
                                        .addField("consumerId", String.class);
                                schema.get(HolderDeviceRealm.class.getSimpleName())
                                        .addField("consumerId", String.class);

                            // Adds the qureDr column and sets it to "NONE" on every existing error
                            // log.
                            case 35:
                                schema.get(ErrorLogObject.class.getSimpleName())
                                        .addField("qureDr", String.class)
                                        .transform(obj -> obj.set("qureDr", "NONE"));

                        }
                    })
                    .build();
        }
        return configuration;
    }

    /**
     * Size of the database file in bytes; File.length returns 0 when the file does not exist.
     */
    public static long getRealmDBSize() {
        return getRealmFile().length();
    }

    /**
     * Opens an instance only to read its configuration's directory and file name, then closes it
     * before the File is returned.
     */
    private static File getRealmFile() {
        Realm realm = new RealmHelper().realm;
        try {
            RealmConfiguration realmConfiguration = realm.getConfiguration();
            return new File(realmConfiguration.getRealmDirectory(),
                    realmConfiguration.getRealmFileName());
        } finally {
            realm.close();
        }
    }

    /**
     * Must be called once with a Context before any RealmHelper is created, because Realm cannot
     * open instances until it is initialised.
     */
    public static void init(Context context) {
        Realm.init(context);
    }

    public static void setConsumptionMaxRecordsInRequest(int consumptionMaxRecordsInRequest) {
        RealmHelper.maxConsumptionRecordsInRequest = consumptionMaxRecordsInRequest;
    }

    public static void setUserName(String userName) {
        // Null becomes "anonymous" and other names are lowercased before hashing, so "Alice" and
        // "alice" share one file. Until this is called the raw default "anonymous" names the file,
        // which differs from the hashed name that setUserName(null) produces.
        RealmHelper.userName = HashUtils.sha512(userName == null ? "anonymous" : userName.toLowerCase());
    }
}

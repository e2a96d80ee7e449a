/*
 * Renames stored files once so that the user identifier in each name is replaced by its SHA-512
 * hash. run migrates only on an upgrade, when an earlier version code is stored, and only if the
 * patch flag is not yet set. It handles realm files in the files directory, then long_time_storage
 * files in shared_prefs, then four database name patterns in the data directory. The flag is set
 * afterwards in every case, so later runs and first installs do nothing. Each successful rename
 * bumps one of the three counters.
 */
package com.brarera.iqos.helpers.migration;

import android.content.Context;

import com.annimon.stream.Stream;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.reader.utils.HashUtils;

import java.io.File;

public class StorageMigrator implements Runnable{

    private static final String TAG = "a";
    private int realmFilesMoved;
    private int databaseFilesMoved;
    private int longTimeStorageMoved;

    private static boolean isRealmFile(File file) {
        return file.getName().endsWith(".realm");
    }

    /**
     * Hashes the part before the first underscore and substitutes it in the name, so
     * abc_default.realm becomes sha512(abc)_default.realm. A failed rename leaves the file as it
     * is and is not counted.
     */
    private void renameRealmFile(File filesDir, File realmFile) {
        String fileName = realmFile.getName();

        String[] splittedRealmFileName = fileName.split("_");

        if (splittedRealmFileName.length > 0) {
            String userId = splittedRealmFileName[0];
            String hashedId = HashUtils.sha512(userId);
            String newFilename = fileName.replace(userId, hashedId);
            File newFile = new File(filesDir, newFilename);

            boolean renameResult = realmFile.renameTo(newFile);
            if (renameResult) {
                realmFilesMoved++;
            }

        }
    }

    private void migrateRealmFiles() {
        File filesDir = AppPreferences.getInstance().getContext().getFilesDir();

        Stream.of(filesDir.listFiles())
                .filter(StorageMigrator::isRealmFile)
                .forEach(realmFile -> renameRealmFile(filesDir, realmFile));
    }

    /**
     * Strips the prefix and .xml to get the id, then rebuilds the name around its hash. For
     * example, long_time_storage_abc.xml becomes long_time_storage_ + sha512(abc) + .xml.
     */
    private void renameLongTimeStorage(File sharedPrefsFolder, File longTimeStorageFile) {
        String longTimeStorageFileName = longTimeStorageFile.getName().replace("long_time_storage_", "").replace(".xml", "");
        String hashedId = HashUtils.sha512(longTimeStorageFileName);
        File newFile = new File(sharedPrefsFolder, "long_time_storage_"+hashedId+".xml");

        boolean renameResult = longTimeStorageFile.renameTo(newFile);
        if (renameResult) {
            longTimeStorageMoved++;
        }
    }

    private static boolean isLongTimeStorage(File longTimeStorage) {
        return longTimeStorage.getName().startsWith("long_time_storage_");
    }

    /**
     * A null suffix matches nothing, so a null exclude excludes no file.
     */
    private static boolean hasSuffix(String suffix, File file) {
        return suffix != null && file.getName()
                .endsWith(suffix);
    }

    private static boolean endsWithSuffix(String name, File file) {
        return file.getName()
                .endsWith(name);
    }

    /**
     * Removes the database name to get the id, so abcconsumer.db hashes abc and becomes
     * sha512(abc)consumer.db.
     */
    private void renameDatabaseFile(String name, File filesDir, File userDatabaseFile) {
        String fileName = userDatabaseFile.getName();
        String hashedEmail = HashUtils.sha512(fileName.replace(name, ""));
        String newFilename = hashedEmail+ name;
        File newFile = new File(filesDir, newFilename);

        boolean renameResult = userDatabaseFile.renameTo(newFile);
        if (renameResult) {
            databaseFilesMoved++;
        }
    }

    private void migrateDatabase(File filesDir, File[] files, String name, String exclude) {
        Stream.of(files)
                .filter(file -> endsWithSuffix(name, file))
                .filterNot(file -> hasSuffix(exclude, file))
                .forEach(file -> renameDatabaseFile(name, filesDir, file));
    }

    /**
     * The listing is taken once, before any rename, so every pass filters the original names.
     * Names ending in external_consumer.db also end in consumer.db, which is why the consumer.db
     * pass excludes them.
     */
    private void migrateDatabases() {
        File filesDir = ConfigStore.getInstance().getDataDirectory();
        File[] files = filesDir.listFiles();

        migrateDatabase(filesDir, files, "external_consumer.db", null);
        migrateDatabase(filesDir, files, "consumer.db", "external_consumer.db");
        migrateDatabase(filesDir, files, "user_content.db", null);
        migrateDatabase(filesDir, files, "user_content_ids.db", null);
    }

    private void migrateSharedPrefs() {
        Context context = AppPreferences.getInstance().getContext();
        File filesDir = context.getFilesDir();
        File sharedPrefsFolder = new File(filesDir.getParentFile(), "shared_prefs");

        Stream.of(sharedPrefsFolder.listFiles())
                .filter(StorageMigrator::isLongTimeStorage)
                .forEach(longTimeStorage -> renameLongTimeStorage(sharedPrefsFolder, longTimeStorage));

    }

    @Override
    public void run() {
        long lastVersion = AppPreferences.getInstance().getLastVersionCode();
        // A last version above zero marks an upgrade rather than a first install.
        boolean shouldMigrate = lastVersion > 0 && !AppPreferences.getInstance().wasInsecureStoragePatched();
        if (shouldMigrate) {
            migrateRealmFiles();
            migrateSharedPrefs();
            migrateDatabases();
        }
        AppPreferences.getInstance().setInsecureStoragePatched();
    }
}

/*
 * Manages downloaded configuration bundles. applyConfiguration unzips an archive into a new folder
 * named after the current time, switches preferences away from the embedded configuration and
 * reinitialises ConfigManager; if that fails, it returns to the previous folder. The
 * SHARED_FOLDER_NAME preferences hold the current and previous folder names, and getFolderPath,
 * getConfigFile and the asset-opening methods all resolve paths through them. After each apply,
 * the storage directory is emptied except for the current folder. In beta builds, generateReport
 * walks the loaded configuration and adds to the static report string every style, text and image
 * key that ConfigManager cannot resolve, plus defined keys that nothing references.
 */
package com.brarera.iqos.helpers.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdefen.support.misc.BitmapCache;
import com.obdefen.support.misc.IoUtils;
import com.obdefen.support.misc.ZipHelper;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.store.PMIAPPM05578.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigStore {

    private static final String logTag = "c";

    private static ConfigStore instance;

    /**
     * The used* sets feed reportUnused's list of keys nothing references. Despite their names, the
     * unused* sets collect referenced keys that ConfigManager lacks.
     */
    Set<String> usedTextKeys = new HashSet<>();
    Set<String> usedStyleKeys = new HashSet<>();
    Set<String> usedAssetKeys = new HashSet<>();
    Set<String> unusedTexts = new HashSet<>();
    Set<String> unusedStyles = new HashSet<>();
    Set<String> unusedAssets = new HashSet<>();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    private void unpackFile(Context context, File file) throws IOException {
        unpackStream(context, new FileInputStream(file));
    }

    private void unpackStream(Context context, InputStream stream) throws IOException {
        // The folder name is saved before unzipping, so getFolderPath on the next line already
        // points at the new folder, and the previous name is kept as OLD_NAME for revertFolder.
        saveFolderName(String.valueOf(System.currentTimeMillis()), context);
        File dest = new File(context.getFilesDir(), getFolderPath(context));
        if (!dest.exists()) {
            dest.mkdirs();
        }
        ZipHelper.getInstance().unzip(stream, dest.getAbsolutePath());
    }

    /**
     * Walks parsed values recursively, extending fullkey with each map key or a 1-based list
     * position, so a text in the first menu item is reported as MENU->ITEMS->item
     * 1->title_text->Hello. Only string leaves are checked, and the check is chosen by the nearest
     * key. A key such as text_style is treated as a style because that test comes first, and
     * strings under other keys are ignored.
     */
    private void scanValue(Context context, Object value, String key, String fullkey) {
        if (value instanceof Map) {
            Map map = (Map) value;
            for (Object k : map.keySet()) {
                scanValue(context, map.get(k), (String) k, fullkey + "->" + k);
            }
        } else if (value instanceof List) {
            List list = (List) value;
            int i = 0;
            for (Object item : list) {
                i++;
                scanValue(context, item, "item " + i, fullkey + "->" + "item " + i);
            }
        } else if (value != null && value instanceof String) {
            if (key.contains("style")) {
                checkStyle((String) value, fullkey + "->" + value);
            } else if (key.contains("text")) {
                checkText((String) value, fullkey + "->" + value);
            } else if (key.contains("icon") || key.contains("image")) {
                checkAsset(context, (String) value, fullkey + "->" + value);
            }
        }
    }

    /**
     * A missing image key is reported and recorded; a known key also has its resolved path
     * checked. The key is marked used either way.
     */
    private void checkAsset(Context context, String value, String fullKey) {
        if (!ConfigManager.getInstance().hasImage(value)) {
            report += "AssetsEnum\t " + fullKey + "\n";
            unusedAssets.add(value);
        } else {
            checkFile(context, ConfigManager.getInstance().getImage(value), fullKey);
        }
        usedAssetKeys.add(value);
    }

    /**
     * Static and shared across the app; generateReport overwrites it whenever a new report starts.
     */
    public static String report = "";

    private void saveFolderName(String newName, Context context) {
        // commit writes synchronously, so CURRENT_FOLDER is readable at once, and the value it
        // replaces is copied to OLD_NAME in the same edit.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_FOLDER_NAME", Context.MODE_PRIVATE);
        sharedPreferences
                .edit()
                .putString("OLD_NAME", sharedPreferences.getString("CURRENT_FOLDER", null))
                .putString("CURRENT_FOLDER", newName)
                .commit();
    }

    private void checkText(String key, String fullKey) {
        if (!ConfigManager.getInstance().hasCopyText(key)) {
            report += "Text\t " + fullKey + "\n";
            unusedTexts.add(key);
        }
        usedTextKeys.add(key);
    }

    /**
     * Recursively empties file and returns true if file does not exist. The top-level file itself
     * is kept. An entry named folderToDelete, at any depth, is not descended into, and deleting it
     * fails while it still holds files, so it survives but the result becomes false.
     */
    public static boolean deleteOldFiles(File file, Context context, String folderToDelete) {
        if (!file.exists()) {
            return true;
        }
        if (folderToDelete != null && file.getName().equals(folderToDelete)) {
            return true;
        }
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleted &= deleteOldFiles(child, context, folderToDelete);
                }
                if (!child.delete()) {
                    deleted = false;
                }
            }
        }
        return deleted;
    }

    /**
     * With no saved name, the path is the storage directory alone; otherwise it is that directory
     * plus "/" plus the name, for example storage-dir/12345.
     */
    public static String getFolderPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_FOLDER_NAME", Context.MODE_PRIVATE);
        String folderName = sharedPreferences.getString("CURRENT_FOLDER", null);
        String configurationStorageDir = context.getString(R.string.ConfigurationStorageDir);
        String configurationPath;
        if (folderName == null || folderName.isEmpty()) {
            configurationPath = configurationStorageDir;
        } else {
            configurationPath = configurationStorageDir + "/" + folderName;
        }
        return configurationPath;
    }

    /**
     * Only the used sets are cleared afterwards, so the missing-key sets keep growing across
     * reports.
     */
    private void reportUnused() {
        report += "\n\n total:\n text " + unusedTexts + "\n style " +
                unusedStyles + "\n asset " +
                unusedAssets + "\n";

        report += "\n\n unused links:\n";
        report += "assets \t" + ConfigManager.getInstance().getImageKeysExcluding(usedAssetKeys) + "\n\n";
        report += "style \t" + ConfigManager.getInstance().getStyleKeysExcluding(usedStyleKeys) + "\n\n";
        report += "text \t" + ConfigManager.getInstance().getCopyTextKeysExcluding(usedTextKeys) + "\n\n";

        usedTextKeys = new HashSet<>();
        usedStyleKeys = new HashSet<>();
        usedAssetKeys = new HashSet<>();
    }

    private void checkFile(Context context, String path, String fullKey) {
        boolean exists = assetExists(context, path, true);
        if (!exists) {
            report += "File\t " + fullKey + " " + path + "\n\n";
        }
    }

    private void checkStyle(String key, String fullKey) {
        if (!ConfigManager.getInstance().hasStyle(key)) {
            report += "Styles\t " + fullKey + "\n";
            unusedStyles.add(key);
        }
        usedStyleKeys.add(key);
    }

    /**
     * Chooses the source the same way openAssetOrFile does. For embedded configuration, the path,
     * prefixed with assets/ when forced, is probed by opening and closing it from the APK assets.
     * Otherwise the downloaded file's existence is checked.
     */
    private boolean assetExists(Context context, String assetPath, boolean forceToUseResources) {
        boolean shouldUseEmbedded = AppPreferences.getInstance().shouldUseEmbeddedConf(getConfigFile(context, assetPath, forceToUseResources));
        if (shouldUseEmbedded) {
            String path = forceToUseResources ? "assets" + File.separator + assetPath : assetPath;
            InputStream is = null;
            try {
                is = context.getAssets().open(path);
            } catch (IOException e) {
                return false;
            } finally {
                IoUtils.closeQuietly(is);
            }
            return true;
        } else {
            return getConfigFile(context, assetPath, forceToUseResources).exists();
        }
    }

    /**
     * Points CURRENT_FOLDER back at OLD_NAME. If there was none, the name becomes null,
     * getFolderPath falls back to the storage root and the embedded configuration is enabled.
     * Cached bitmaps and ConfigManager state are then dropped so they stop referring to the failed
     * folder.
     */
    private void revertFolder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_FOLDER_NAME", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("OLD_NAME", null) == null) {
            AppPreferences.getInstance().setUseEmbeddedConf(true);
        }
        sharedPreferences
                .edit()
                .putString("CURRENT_FOLDER", sharedPreferences.getString("OLD_NAME", null))
                .commit();
        BitmapCache.getInstance().clear();
        ConfigManager.getInstance().reset(context);
    }

    public InputStream openAsset(Context context, String assetPath) throws IOException {
        return openAssetOrFile(context, assetPath, true);
    }

    /**
     * @param path path in configuration
     */
    public InputStream openAssetOrFile(Context context, String path, boolean forceToUseAssets) throws IOException {
        // For embedded configuration, a forced path is read from the assets/ folder inside the APK
        // assets, which mirrors the assets subfolder that getConfigFile uses on disk.
        boolean shouldUseEmbedded = AppPreferences.getInstance().shouldUseEmbeddedConf(getConfigFile(context, path, forceToUseAssets));
        if (shouldUseEmbedded) {
            path = forceToUseAssets ? "assets" + File.separator + path : path;
            return context.getAssets().open(path);
        }
        return new FileInputStream(getConfigFile(context, path, forceToUseAssets));
    }


    /**
     * The report is cleared in every build but filled only in beta builds. It lists section names
     * that no MENU item links to through section_link, scans each popup section, and then scans
     * the section list stored under each copy-text key as the Gallery part.
     */
    public void generateReport(Context context) {
        report = "";
        if (!BuildFlags.isBetaBuild()) {
            return;
        }
        report = "\nSection\n";
        ArrayList<Map<String, String>> items = (ArrayList<Map<String, String>>) ((Map) ConfigManager.getInstance().
                getPopupSection("MENU").get("MENU")).get("ITEMS");
        Set<String> links = new HashSet<>();
        Set<String> unused = new HashSet<>();
        for (Map<String, String> item : items) {

            links.add(item.get("section_link"));
        }
        for (String key : ConfigManager.getInstance().getSectionNames()) {
            if (!links.contains(key)) unused.add(key);
            scanValue(context, ConfigManager.getInstance().getPopupSection(key), key, key);
        }
        report += "\nsection menu \n" + unused;
        report += "\nGallery\n";
        for (String section : ConfigManager.getInstance().getCopyTextKeys()) {
            scanValue(context, ConfigManager.getInstance().getSectionList(section), section, section);
        }
        reportUnused();
    }

    /**
     * Order matters: the archive is unpacked first, cached bitmaps are dropped, and the downloaded
     * configuration is enabled before init reads it. Success needs init to finish without throwing
     * and isConfigReady to be true. cleanOldFiles keeps only CURRENT_FOLDER, so after a revert it
     * deletes the new folder, and after success it deletes the old one.
     */
    public boolean applyConfiguration(Context context, File unzippedConfig, long createDate, String versionID) {
        boolean success = false;
        try {
            unpackFile(context, unzippedConfig);
            BitmapCache.getInstance().clear();
            AppPreferences.getInstance().setUseEmbeddedConf(false);
            AppPreferences.getInstance().setConfUpdateInfo(createDate, versionID);

            try {
                ConfigManager.getInstance().init(context);
                success = ConfigManager.getInstance().isConfigReady();
            } catch (Exception e) {
                DebugLogger.logException(e);
            }
        } catch (IOException e) {
            DebugLogger.logException(e);
        }
        String report;
        if (success) {
            generateReport(context);
            report = "Configuration apply success";
        } else {
            revertFolder(context);
            report = "Configuration apply failed!";
        }
        DebugLogger.logEvent(report, 1);

        cleanOldFiles(context);
        return success;
    }


    /**
     * Builds filesDir/folder-path[/assets]/configPath; with forceToUseAssets, img/logo.png becomes
     * folder-path/assets/img/logo.png. The file may not exist.
     */
    public File getConfigFile(Context context, String configPath, boolean forceToUseAssets) {
        File assetFile = new File(context.getFilesDir(), getFolderPath(context));
        if (forceToUseAssets) {
            assetFile = new File(assetFile, "assets");
        }
        assetFile = new File(assetFile, configPath);
        return assetFile;
    }

    /**
     * The deletion result is ignored.
     */
    public void cleanOldFiles(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_FOLDER_NAME", Context.MODE_PRIVATE);
        File storage = new File(context.getFilesDir(), context.getString(R.string.ConfigurationStorageDir));
        String folderToDelete = sharedPreferences.getString("CURRENT_FOLDER", null);
        deleteOldFiles(storage, context, folderToDelete);
    }

}

/*
 * Lazy singleton that keeps the app's downloaded configuration and per-user data on disk under
 * getDataDirectory. Objects are written and read with Java object streams. Assets are streamed
 * into configuration/downloaded/assets_v3 through a temporary .downloading file. The online
 * configuration zip is unpacked into configuration/downloaded/, and the meta configuration is
 * saved there as one JSON file. Fetches send If-Modified-Since when given a time and record check
 * and update times in SettingsStore. Listeners registered here are told when the consumer profile
 * is set, and onResume reloads the cached per-user strings.
 */
package com.brarera.iqos.helpers.download;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.brarera.iqos.api.model.ConsumerStatistics;
import com.brarera.iqos.api.model.ExternalConsumerProfile;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.reader.utils.HashUtils;
import com.obdefen.support.misc.IoUtils;
import com.obdefen.support.misc.ZipHelper;
import com.brarera.store.PMIAPPM05578.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@Instrumented
public class ConfigStore extends ActivityContextHelper {

    private static final String TAG = "c";
    private static ConfigStore instance;

    private final List<ConfigListener> listeners = new
    ArrayList<>();

    private ExternalConsumerProfile consumerProfile;

    private String assignedContentIds;

    private String userContentIds;

    private String userContent;

    private Collection<String> pairedAddresses;

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Saves any class as object
     *
     * @param obj
     *            object to save
     * @param fileName
     *            name of file to save object into
     */
    private void saveObject(Object obj, String fileName) {

        // A null object is ignored and any earlier file stays in place. Otherwise the file is
        // replaced, and IO failures, including a non-serializable object, are only logged.
        if (obj == null) {
            return;
        }

        System.currentTimeMillis();
        ObjectOutputStream objStream = null;
        FileOutputStream fileStream = null;
        try {
            File file = getFile(fileName);
            fileStream = new FileOutputStream(file);
            objStream = new ObjectOutputStream(fileStream);
            objStream.writeObject(obj);

        } catch (IOException e) {
            DebugLogger.logException(e);
        } finally {
            IoUtils.closeQuietly(fileStream);
            IoUtils.closeQuietly(objStream);

        }
    }

    /**
     * Loads any object
     *
     * @param fileName
     *            file name
     * @return loaded object or null if error occurs
     */
    private Object loadObject(String fileName) {

        System.currentTimeMillis();
        ObjectInputStream objStream = null;
        FileInputStream fileStream = null;
        Object result = null;
        try {
            // A missing file is a normal case and gives null without logging. Read or class errors
            // are logged and also give null, so callers cannot tell the two cases apart.
            File file = getFile(fileName);
            if (!file.exists())
    return null;
            fileStream = new FileInputStream(file);
            objStream = new ObjectInputStream(fileStream);
            result = objStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            DebugLogger.logException(e);
        } finally {
            IoUtils.closeQuietly(fileStream);
            IoUtils.closeQuietly(objStream);
        }

        return result;
    }

    public static String getPackageDir() {
        // Relative folder name with a trailing slash: retail_package/ when BuildFlags reports a
        // retail build, otherwise utility_package/.
        return BuildFlags.isRetail()?"retail_package/":"utility_package/";
    }

    private void loadUserContent() {

        // With no user the earlier values are kept. The folder string is prefixed directly to each
        // file name, so in test mode, where it is empty, the name is just user_content.db. A
        // missing file sets that field to null.
        String userFolder = getUserFolder();

        if (userFolder == null) {
            return;
        }
        userContent = (String) loadObject(userFolder + "user_content.db");
        userContentIds = (String) loadObject(userFolder + "user_content_ids.db");
        assignedContentIds = (String) loadObject(userFolder + "user_assigned_content_ids.db");
    }

    /**
     * Hashes the stored user name to use as folder name
     *
     * @return user folder name, empty in test mode, null without a user
     */
    private String getUserFolder() {
        if (BuildFlags.isTestMode())
            return "";

        String userId = SettingsStore.getInstance().getUsername();
        return userId != null ? HashUtils.sha512(userId) : null;
    }

    public File getFile(String fileName) {
        File dataDir = getDataDirectory();
        return new File(dataDir, fileName);
    }

    /**
     * Sets the external consumer profile and notifies listeners
     *
     */
    public synchronized void setConsumerProfile(ExternalConsumerProfile consumer) {
        if (consumer == null)
            return;

        // The user folder serves only as a check that a user is known, or that test mode is on.
        // Without one the profile is dropped and no listener is notified.
        String dir = getUserFolder();
        if (dir == null) {
            return;
        }
        consumerProfile = consumer;
        notifyListeners(UpdateManager.RequestType.EXTERNAL_CONSUMER_PROFILE);

    }

    /**
     * Notifies listeners about an update of the given type
     *
     */
    public void notifyListeners(UpdateManager.RequestType type) {
        // Listeners run on the calling thread while the lock is held. A listener that adds or
        // removes a listener from onChanged changes the list mid-iteration, which the ArrayList
        // iterator rejects with ConcurrentModificationException.
        synchronized (listeners) {
            for (ConfigListener listener : listeners) {
                listener.onChanged(type);
            }
        }
    }

    public interface ConfigListener {
        void onChanged(UpdateManager.RequestType type);
    }

    public void addListener(ConfigListener listener) {
        synchronized (listeners) {
            // Duplicates, compared with equals, are ignored, so each listener is notified once per
            // update.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void downloadAsset(String uri, String fileName) throws IOException {
        HttpURLConnection urlConnection;
        InputStream input = null;
        FileOutputStream output = null;
        // Errors are not caught here. They reach the caller after both streams are closed.
        try {
            URL url = new URL(uri);
            urlConnection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());

            // Declared body length from Content-Length. It is compared with the byte count once
            // the copy ends.
            int lengthOfFile = urlConnection.getContentLength();

            input = urlConnection.getInputStream();
            File assetsFolder = getInstance().getFile("configuration/downloaded/assets_v3");
            if (!assetsFolder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                assetsFolder.mkdirs();
            }
            // Bytes go to name.downloading first, so a file under the final name appears only
            // after the size check passed and the rename succeeded. getDownloadingFile returns
            // this temporary path.
            File f = new File(assetsFolder.getAbsolutePath(), fileName + ".downloading");
            output = new FileOutputStream(f);
            byte data[] = new byte[2 * 1024];
            int total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
            }
            // Closed before the check and the rename so that every byte is flushed to the file.
            // The second close in finally then has nothing left to do.
            IoUtils.closeQuietly(output);
            // A short or overlong transfer throws and leaves the .downloading file behind.
            if (total != lengthOfFile) {
                throw new IOException("file not fully loaded");
            }
            File f2 = new File(assetsFolder.getAbsolutePath(), fileName);
            if (!f.renameTo(f2)) {
                throw new IOException("failed to rename file");
            }
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
        }
    }

    public synchronized void setPairedAddresses(Collection<String> pairedSet) {
        // Null is stored as an empty list, so getPairedAddresses then returns an empty collection
        // instead of reloading. The collection is kept by reference and also serialized to disk.
        if (pairedSet == null)
            pairedSet = Collections.emptyList();
        pairedAddresses = pairedSet;
        saveObject(pairedSet, "os_paired_addresses.db");
    }

    public boolean fetchIfModified(String url, long since) {
        try {
            boolean result;
            HttpURLConnection connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(new URL(url).openConnection());
            // A negative since sends no header and fetches unconditionally, which is how fetch
            // calls it. Example: since 0 is sent as Thu, 01 Jan 1970 00:00:00 GMT.
            if (since >= 0) {
                // The US locale keeps day and month names in English. The time zone is GMT.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                connection.setRequestProperty("If-Modified-Since", sdf.format(since));
            }
            InputStream is = connection.getInputStream();
            ZipHelper zip = ZipHelper.getInstance();
            // The response body is treated as a zip and unpacked into configuration/downloaded/.
            // The unzip result decides whether the update time is recorded.
            result = zip.unzip(is, getInstance().getFile("configuration/downloaded/").getAbsolutePath());
            long now = System.currentTimeMillis();
            // The check time is recorded after any completed unzip, and the config time only when
            // unzip reported success. An IOException returns false and records neither.
            SettingsStore.getInstance().setLastOnlineConfigCheckTime(now);
            if (result) {
                SettingsStore.getInstance().setLastOnlineConfigTime(now);
            }
            return  result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onResume() {
        // Reloading on each resume makes the cached strings follow whichever username
        // SettingsStore holds now.
        loadUserContent();

    }

    public boolean fetch(String url) {
        return fetchIfModified(url, -1);
    }

    public boolean downloadMetaConfig(String url, long since) throws IOException {
        HttpURLConnection connection;
        InputStream input = null;
        FileOutputStream output = null;
        // stays false when nothing was received
        boolean result = false;
        try {
            connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(new URL(url).openConnection());
            if (since >= 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                connection.setRequestProperty("If-Modified-Since", sdf.format(since));
            }
            input = connection.getInputStream();

            byte data[] = new byte[2 * 1024];
            int count;
            // The first chunk is read before the file is opened, so an empty body returns false
            // and leaves any existing meta_configuration.json untouched. The check time is
            // recorded only when data arrived.
            if (input != null && (count = input.read(data)) != -1) {
                long now = System.currentTimeMillis();
                SettingsStore.getInstance().setLastOnlineMetaConfigCheckTime(now);
                File assetsFolder = getInstance().getFile("configuration/downloaded/");
                if (!assetsFolder.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    assetsFolder.mkdirs();
                }
                File f2 = new File(assetsFolder.getAbsolutePath(), "meta_configuration.json");
                output = new FileOutputStream(f2);

                // Writes the chunk already read, then the rest of the body, replacing the whole
                // file.
                do{
                    output.write(data, 0, count);
                    count = input.read(data);
                }while(count!=-1);
                // The check time and the update time share one timestamp, taken before writing.
                SettingsStore.getInstance().setLastOnlineMetaConfigTime(now);
                result = true;

            }


        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);

        }
        return result;
    }

    public File getAssetFile(String name) {
        // Same folder that downloadAsset writes to. A null name gives null, and the file may not
        // exist yet.
        if (name != null)
            return new File(getInstance().getFile("configuration/downloaded/assets_v3"), name);
        return null;
    }

    public File getDownloadingFile(String name) {
        if (name != null)
            return new File(getInstance().getFile("configuration/downloaded/assets_v3"), name + ".downloading");
        return null;
    }

    public ConsumerStatistics getCurrentProfile() {
        return null;
    }

    public ExternalConsumerProfile getActiveConsumer() {
        return null;
    }

    public synchronized Collection<String> getPairedAddresses() {
        // Loaded from disk on first use. When no file exists it stays null, and the load is tried
        // again on the next call.
        if (pairedAddresses == null) {
            //noinspection unchecked
            pairedAddresses = (Collection<String>) loadObject("os_paired_addresses.db");
        }
        return pairedAddresses;
    }

    public File getDataDirectory() {
        File dir;
        // Debug-logging builds use app-specific external storage and others use internal storage.
        // The subfolder name comes from a string resource.
        if (BuildFlags.isDebugLogging()) {
            dir = new File(context.getExternalFilesDir(null),
                    context.getString(R.string.DataStorageDir));
        } else {
            dir = new File(context.getFilesDir(),
                    context.getString(R.string.DataStorageDir));
        }

        // mkdir creates only the last level, whose parent is the app's own files directory, and
        // its result is ignored.
        if (!dir.exists())

            dir.mkdir();

        return dir;
    }

    public String getConsumerId() {
        ConsumerStatistics consumer = getCurrentProfile();
        if (consumer != null)
            return consumer.getConsumerId();
        else
            return null;
    }
}

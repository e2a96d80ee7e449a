/*
 * Keeps one shared index of media files in the cache directory and a queue of work waiting for
 * them. The index maps a media id, the file name before its last dot, to the full file name, and
 * reloadFileIndex rebuilds it from disk. Items queued with addListener run once their name is
 * indexed, through processPending or when finishLoading reports a successful load. In test mode
 * media also comes from bundled assets, copied to app storage on first use.
 */
package com.brarera.iqos.helpers.media;

import android.content.Context;

import com.obdefen.support.misc.IoUtils;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.map.ImageResource;
import com.brarera.store.PMIAPPM05578.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Instrumented
public class MediaCache extends ActivityContextHelper {

    private static final String TAG = "d";

    /**
     * A unit of work tied to a media name; execute runs once that name is in the index.
     */
    public interface MediaCacheItem {
        void onLoaded(String guid);

        void execute();

        String getName();
    }

    /**
     * Created lazily by getInstance; file lookups use the inherited context, so attachContext must
     * run before them.
     */
    private static MediaCache instance;

    // Names of media currently being loaded
    private List<String> loadedNames;

    //Stores items waiting for cache load
    private List<MediaCacheItem> listeners;

    //Stores available filenames
    private Map<String, String> fileNames;

    private MediaCache() {
        loadedNames = new ArrayList<>();
        listeners = new ArrayList<>();
        fileNames = new HashMap<>();
    }

    /**
     * Debug-logging builds place media in the external cache, others in the internal cache; mkdir
     * creates only the last folder.
     */
    public static File getMediaStorageDir(Context c) {
        File dir;
        if (BuildFlags.isDebugLogging())
            dir = new File(c.getExternalCacheDir(), c.getString(R.string.MediaStorageDir));
        else
            dir = new File(c.getCacheDir(), c.getString(R.string.MediaStorageDir));

        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Splits at the last dot, so "a.b.png" indexes as "a.b". A later name with the same id
     * replaces an earlier one, and a null array, as File.list returns for an unreadable directory,
     * adds nothing.
     */
    private void indexFiles(String[] fileNames, Map<String, String> result) {
        if (fileNames != null) {
            for (String fileName : fileNames) {
                int lastDotIndex = fileName.lastIndexOf('.');
                String id = fileName.substring(0, lastDotIndex);
                result.put(id, fileName);
            }
        }
    }

    private File fileInStorage(String fileName) {
        return new File(getStorageDir(), fileName);
    }


    public static MediaCache getInstance() {
        if (instance == null) {
            instance = new MediaCache();
        }
        return instance;
    }

    /**
     * Outside test mode this only builds the path in the cache directory; the file may not exist
     * yet.
     */
    private File resolveFile(ImageResource media) {
        String fileName = getFileName(media);
        File mediaFile;

        if (!BuildFlags.isTestMode()) {
            mediaFile = fileInStorage(fileName);
        } else {
            mediaFile = new File(context.getFilesDir().getAbsolutePath() + "/offline/media/", fileName);

            // Test mode copies the bundled asset once into files/offline/media and reuses that
            // copy afterwards.
            if (!mediaFile.exists()) {
                InputStream is = null;
                FileOutputStream os = null;

                try {
                    File mediaDir = new File(context.getFilesDir().getAbsolutePath() + "/offline/media/");

                    if (!mediaDir.exists()) {
                        mediaDir.mkdirs();

                    }
                    // createNewFile returns false when the file already exists, so that file is
                    // returned as it is.
                    if (!mediaFile.createNewFile()) {
                        return mediaFile;
                    }

                    is = context.getAssets().open("offline/media/" + fileName);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);

                    os = new FileOutputStream(mediaFile);
                    os.write(buffer);
                } catch (IOException ex) {
                    DebugLogger.logException(ex);
                    mediaFile.delete();
                    mediaFile = fileInStorage(fileName);
                } finally {
                    IoUtils.closeQuietly(is);
                    IoUtils.closeQuietly(os);
                }
            }
        }

        return mediaFile;
    }

    private File getStorageDir() {
        return getMediaStorageDir(context);
    }

    public void processPending() {
        // Removing through the iterator avoids a ConcurrentModificationException; matching uses
        // the index as it stood before the reload below.
        for (Iterator<MediaCacheItem> iter = listeners.iterator(); iter.hasNext(); ) {
            MediaCacheItem listener = iter.next();

            if (isCachedName(listener.getName())) {
                listener.execute();

                iter.remove();
            }
        }
        reloadFileIndex();
    }

    public void addListener(MediaCacheItem listener) {
        listeners.add(listener);
    }

    public void addLoadedName(String imageName) {
        loadedNames.add(imageName);
    }

    /**
     * On failure the queued items stay in listeners and run later only if processPending finds
     * their name.
     */
    public void finishLoading(String imageName, boolean success) {
        loadedNames.remove(imageName);

        if (success) {
            for (Iterator<MediaCacheItem> iter = listeners.iterator(); iter.hasNext(); ) {
                MediaCacheItem item = iter.next();
                if (imageName.equals(item.getName())) {
                    item.execute();
                    iter.remove();
                }
            }
            reloadFileIndex();
        }

    }

    public boolean isCached(ImageResource media) {
        return fileNames.containsKey(media.getId());
    }

    public InputStream openMedia(ImageResource media) throws IOException {
        File mediaFile = resolveFile(media);
        if (mediaFile.exists()) {
            return new FileInputStream(mediaFile);
        } else {
            throw new IOException("File " + mediaFile.getAbsolutePath() + " not exists!");
        }
    }

    @Override
    public void onResume() {
        reloadFileIndex();
    }

    @Override
    public void attachContext(Context c) {
        super.attachContext(c);
    }

    public boolean isCachedName(String imageName) {
        return fileNames.containsKey(imageName) ;
    }

    public File getFile(ImageResource media) {
        return resolveFile(media);
    }

    /**
     * For media not yet indexed the name is the id followed directly by the extension, with no
     * separator added; a download is stored under this name.
     */
    public String getFileName(ImageResource media) {
        String fileName = fileNames.get(media.getId());
        //Use the indexed name if present, otherwise build it from id and extension
        if (fileName != null) return fileName;

        else {
            StringBuilder builder = new StringBuilder();
            builder.append(media.getId()).append(media.getExtension());
            return builder.toString();

        }
    }

    /**
     * Returns the live list, so changes by callers change the cache's own list.
     */
    public List<String> getLoadedNames() {
        return loadedNames;
    }

    /**
     * A fresh map replaces the old one, so files gone from disk drop out. In test mode asset names
     * are indexed after storage names and win on a shared id.
     */
    public void reloadFileIndex() {
        Map<String, String> fileIndex = new HashMap<>();
        indexFiles(getStorageDir().list(), fileIndex);

        if (BuildFlags.isTestMode()) {
            try {
                indexFiles(context.getAssets().list("offline/media"), fileIndex);
            } catch (IOException e) {
                DebugLogger.logException(e);
            }

        }

        this.fileNames = fileIndex;
    }

    /**
     * The key set belongs to the current map; after the next reload it no longer follows the
     * index.
     */
    public Collection<String> getCachedNames() {
        return fileNames.keySet();
    }
}

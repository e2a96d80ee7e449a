/*
 * Downloads one media resource through ContentRequest and hands the result to MediaCache. On
 * success the fetched file is renamed to its cache path, the index is reloaded and queued items
 * for that id run; on failure the id is released with success false. The optional callback gets a
 * null filename on failure, and the filename once nothing is pending.
 */
package com.brarera.iqos.helpers.media;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.helpers.webservices.ContentRequest;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.map.ImageResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaDownloader {
    private WebserviceCallback callback;
    /**
     * Media keyed by id; the constructor puts in exactly one entry.
     */
    private HashMap<String, ImageResource> pending;
    private Context context;

    public MediaDownloader(ImageResource media, WebserviceCallback callback, Context ctx) {
        this.callback = callback;
        this.context = ctx;

        this.pending = new HashMap<>();
        pending.put(media.getId(), media);
    }

    public void startDownloads() {
        ArrayList<WebserviceRequest> requests = new ArrayList<>();
        for (ImageResource media: pending.values()) {
            requests.add(new ContentRequest(media, new DownloadListener(media), context));
        }

        for (WebserviceRequest request: requests) {
            request.execute();
        }

    }



    private class DownloadListener extends BaseCallback {
        private ImageResource media;

        public DownloadListener(ImageResource media) {
            this.media = media;
        }

        @Override
        public void onFailure(Exception e) {
            pending.remove(media.getId());
            MediaCache.getInstance().reloadFileIndex();
            MediaCache.getInstance().finishLoading(media.getId(), false);

            if (callback != null) callback.onResult(null, 0);
        }

        @Override
        public void onSuccess(String filename, int statusCode) {
            super.onSuccess(filename, statusCode);

            //Success: rename file to our standard format
            File downloaded = new File(filename);
            // For media not yet indexed this resolves to id plus extension in the cache directory.
            File moveTo = MediaCache.getInstance().getFile(media);
            // renameTo reports failure by returning false, not by throwing; that case is sent
            // through onFailure.
            boolean success = downloaded.renameTo(moveTo);
            if (!success) {
                onFailure(new IOException("Failed renaming file from '"+downloaded.getAbsolutePath()+"' to '"+moveTo.getAbsolutePath()+"'"));
                return;
            }

            pending.remove(media.getId());
            // Reloading before finishLoading lets the queued items find the new file in the index
            // when they execute.
            MediaCache.getInstance().reloadFileIndex();
            MediaCache.getInstance().finishLoading(media.getId(), true);

            if (pending.size() == 0 && callback != null) {
                callback.onResult(filename, statusCode);
            }
        }

        @Override public void onErrorResponse(String message, int responseCode) {
            pending.remove(media.getId());
            MediaCache.getInstance().reloadFileIndex();
            MediaCache.getInstance().finishLoading(media.getId(), false);

            if (callback != null) callback.onResult(null, responseCode);
        }
    }
}

/*
 * Serves a request as a background load task from assets bundled under webservice_mock instead of
 * the network. doInBackground calls loadMockData, which in most cases reads a JSON asset named
 * from the HTTP method and the last URL path segment. When both the content-download and stream
 * flags are set, it instead copies the media asset whose name starts with the URL's guid into a
 * cache file and returns that file's path. onSuccess then maps the result to a status for the
 * callback, and onError wraps a failure in an exception.
 */
package com.obdefen.support.webservices;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.obdefen.support.loader.ThreadedLoadTask;
import com.obdefen.support.misc.IoUtils;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.logging.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

class MockResponseTask extends ThreadedLoadTask {

    private static final String LOG_TAG = "i";

    private Context context;
    private WebserviceCallback callback;
    private String url;
    private String method;
    private boolean contentDownload;
    private boolean streamResponse;

    MockResponseTask(final String url, final String method, final boolean contentDownload,
                     final boolean streamResponse, final WebserviceCallback callback, final Context context) {

        this.url = url;
        this.method = method;
        this.callback = callback;
        this.context = context;
        this.contentDownload = contentDownload;
        this.streamResponse = streamResponse;
    }

    /**
     * Returns the whole asset as UTF-8 text. In test mode a failed open or read is swallowed and
     * null is returned, which onSuccess then reports as a missing mock instead of an exception.
     */
    private String readAsset(final String assetPath, final Context context) throws IOException {

        InputStream is = null;
        String data = null;

        try {
            is = context.getAssets().open(assetPath);
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            data = new String(bytes, "UTF-8");
        } catch (IOException e) {
            if (!BuildFlags.isTestMode()) {
                throw e;
            }
        } finally {
            IoUtils.closeQuietly(is);
        }

        return data;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(final Object data) {

        final String result = (String) data;

        int statusCode = 200;

        // In streaming mode the result is a file path, so outside test mode a missing file becomes
        // a 404 error response carrying that path. In JSON mode a null result becomes a failure
        // only in test mode; otherwise it is passed on as a 200 success.
        if (contentDownload && streamResponse) {
            final File responseFile = new File(result);
            if (!responseFile.exists()) {
                if (BuildFlags.isTestMode()) {
                    callback.onFailure(MockErrors.missingMock());
                    return;
                } else {
                    statusCode = 404;
                }
            }
        } else {
            if (result == null && BuildFlags.isTestMode()) {

                callback.onFailure(MockErrors.missingMock());
                return;
            }
        }

        if (statusCode < 200) {
            return;
        }

        // Status 200 to 299 counts as success; anything higher goes to onErrorResponse.
        if (statusCode <= 299) {

            callback.onSuccess(result, statusCode);
        } else {

            callback.onErrorResponse(result, statusCode);
        }
    }

    @Override
    public Object doInBackground() {
        return loadMockData();
    }

    @Override
    protected boolean shouldPostToMainThread() {
        return false;
    }

    @Override
    public void onError(final Object error) {
        // The error object is reduced to its toString text, so its original type and stack trace
        // are not kept.
        callback.onFailure(new Exception(error.toString()));
    }

    /**
     * SneakyThrows lets the IOException from a missing asset or an unmatched guid escape without a
     * throws clause.
     */
    @SneakyThrows
    public String loadMockData() {

        String data = null;

        if (!contentDownload || !streamResponse) {

            // Example: with method GET and a URL whose part after :// is
            // svc/Orders('7')/$count?top=5, the steps give svc/Orders('7')/$count, then
            // svc/Orders/$count, then svc/Orders_count, then Orders_count, and the asset
            // webservice_mock/GET_Orders_count.json. The ID pattern is greedy, so everything from
            // the first (' to the last ') is removed.
            String file = url;

            //Remove the root of the URL if it exists
            final int rootIndex = file.lastIndexOf("://");
            if (rootIndex >= 0) {
                file = file.substring(rootIndex + 3);
            }

            //Remove the query parameters
            final int queryIndex = file.lastIndexOf('?');
            // A '?' or '/' at index 0 is left in place, because only positive indexes cut the
            // path.
            if (queryIndex > 0) {
                file = file.substring(0, queryIndex);
            }

            //Remove the ID
            file = file.replaceAll("\\('.*'\\)", "");

            //Change the "/$count" to "_count"
            file = file.replace("/$count", "_count");

            //Strip directories from path
            final int dirIndex = file.lastIndexOf('/');
            if (dirIndex > 0) {
                file = file.substring(dirIndex + 1);
            }

            //Build the file path and name
            file = method + "_" + file;

            final String assetPath = "webservice_mock/" + file + ".json";

            try {

                data = readAsset(assetPath, context);
            } catch (IOException e) {

                DebugLogger.logException(e);
                throw e;
            }
        } else {

            // The guid is the text between guid' and the last single quote in the URL. The first
            // media asset whose name starts with it is used, and any later matches are ignored.
            final String guid = url.substring(url.indexOf("guid'")
                    + "guid'".length(), url.lastIndexOf('\''));

            final String[] imageFiles = context.getAssets().list("webservice_mock/media");

            for (final String item : imageFiles) {

                if (item.startsWith(guid)) {

                    final AssetFileDescriptor fd = context.getAssets().openFd(
                            "webservice_mock/media" + File.separator + item);
                    // The descriptor is opened only to learn the asset's length for progress
                    // reporting, and it is closed before the copy.
                    final long length = fd.getLength();
                    fd.close();
                    // Every match is copied to the same cache file name, so each streamed mock
                    // overwrites the previous one.
                    final File outputFile = new File(context.getCacheDir(), "mock_temp_media");
                    try (InputStream is = context.getAssets().open("webservice_mock/media" + File.separator + item);
                         FileOutputStream outputStream = new FileOutputStream(outputFile)) {

                        // Progress is reported against the asset descriptor length only when the
                        // callback is a ProgressListener.
                        if (callback instanceof ProgressListener) {
                            IoUtils.copyWithProgress(is, outputStream, length, (ProgressListener) callback);
                        } else {
                            IoUtils.copy(is, outputStream);
                        }
                    }

                    data = outputFile.getAbsolutePath();
                    break;
                }
            }

            if (data == null) {
                throw new IOException("Cannot file mock media file for guid: " + guid);
            }
        }

        try {
            // The thread sleeps for as many milliseconds as ConfigManager's getVersionCode returns
            // before handing back the result; an interrupt just ends the wait early.
            Thread.sleep(ConfigManager.getInstance().getVersionCode());
        } catch (InterruptedException e) {
        }

        return data;
    }
}

/*
 * Performs one HTTP call in two phases. doInBackground opens the connection and writes the body.
 * onSuccess then reads the status and response and reports them to the callback. A 2xx body is
 * read as UTF-8 text or, for retryable configs, streamed to a cache file whose path takes the
 * place of the text. The connection field is shared by execute, onError and disconnect, so the
 * paths that end a call close it through that field.
 */
package com.brarera.iqos.helpers.webservices.http;

import android.content.Context;

import com.obdefen.support.loader.ThreadedLoadTask;
import com.obdefen.support.misc.IoUtils;
import com.obdefen.support.misc.UrlUtils;
import com.obdefen.support.webservices.ProgressListener;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.logging.DebugLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

class HttpRequestTask extends ThreadedLoadTask {
    private static final String TAG = "b";

    private final RequestConfig config;
    private final WebserviceCallback callback;
    private final Context context;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Object body;
    /**
     * Set by execute, and by connectOnce when opening fails; disconnect closes whatever connection
     * it holds.
     */
    private HttpURLConnection connection;

    HttpRequestTask(RequestConfig config, Map<String, String> params, Map<String, String> headers, Object body, WebserviceCallback callback, Context context) {
        this.config = config;
        this.callback = callback;
        this.context = context;
        this.headers = headers;
        this.params = params;
        this.body = body;
    }

    /**
     * Builds the connection but does not connect it. The URL comes from UrlUtils.buildUrl with
     * params. The connect timeout is fixed at 7500 ms, while the read timeout comes from the
     * config (60000 ms unless set). Null customHeaders add no headers.
     */
    private HttpURLConnection openConnection(RequestConfig config, Map<String, String> params, Map<String, String> customHeaders) throws IOException {

        String url = UrlUtils.buildUrl(config.getUrl(), params);

        HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
        connection.setConnectTimeout(7500);
        connection.setReadTimeout(config.getTimeoutMillis());
        connection.setRequestMethod(config.getMethod().name());
        connection.setDoOutput(false);
        connection.setDefaultUseCaches(false);
        if (customHeaders != null) {
            for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return connection;
    }

    /**
     * Does nothing for a null body. Otherwise it enables output and opens the stream, which
     * connects. A String is encoded as UTF-8 and a byte[] is written unchanged. The stream is
     * closed whether or not the write fails.
     */
    private void writeBody(HttpURLConnection connection, Object body) throws IOException {
        if (body != null) {
            OutputStream out = null;
            try {
                connection.setDoOutput(true);
                out = connection.getOutputStream();
                byte[] buffer;
                if (body instanceof String) {
                    buffer = ((String) body).getBytes("UTF-8");
                    out.write(buffer);
                } else if (body instanceof byte[]) {
                    buffer = (byte[]) body;
                    out.write(buffer);
                }
                out.flush();
            } finally {
                IoUtils.closeQuietly(out);
            }
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * The 2xx range is inclusive: 204 counts as success, 304 does not.
     */
    private boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode <= 299;
    }

    /**
     * On any exception, the half-opened connection is stored so that onError's disconnect can
     * close it, and null is returned; readResponse later returns at once on that null.
     */
    private HttpURLConnection connectOnce() {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(config, params, headers);
            writeBody(conn, body);
        } catch (Exception e) {
            connection = conn;
            onError(e);
            return null;
        }

        return conn;
    }

    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void onSuccess(Object result) {
        // execute returns an HttpURLConnection or null, so the cast matches it; readResponse
        // handles the null case.
        HttpURLConnection connection = (HttpURLConnection) result;
        readResponse(connection);
    }

    /**
     * getResponseCode sends the request if needed and blocks for the status. With a non-zero
     * length, including -1 for an unknown length, the body is read. With length 0, only an error
     * body is read, so a 2xx reply of length 0 yields an empty string. A 2xx status goes to
     * callback.onSuccess and any other status to onErrorResponse. Exceptions, including those
     * thrown by the callback, go to onError.
     */
    public void readResponse(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }

        StringBuilder responseText = new StringBuilder();
        BufferedReader reader = null;
        InputStream stream = null;
        GZIPInputStream gzipStream = null;
        int responseCode;
        try {
            responseCode = connection.getResponseCode();
            int contentLength = connection.getContentLength();

            if (contentLength != 0) {
                if (config.isRetryable() && isSuccessCode(responseCode)) {
                    // The body goes to a temporary file and its path is handed to the callback
                    File file = null;
                    FileOutputStream output = null;
                    try {
                        System.currentTimeMillis();
                        // A gzip-encoded body is decoded while it is copied, so the file holds the
                        // decoded bytes.
                        if ("gzip".equals(connection.getContentEncoding())) {
                            gzipStream = new GZIPInputStream(connection.getInputStream());
                            stream = gzipStream;
                        } else {
                            stream = connection.getInputStream();
                        }
                        file = createTempFile();
                        output = new FileOutputStream(file);
                        // Callbacks that also implement ProgressListener get progress measured
                        // against contentLength, which is -1 when the server sent no length.
                        if (callback instanceof ProgressListener) {
                            IoUtils.copyWithProgress(stream, output, contentLength, (ProgressListener) this.callback);
                        } else {
                            IoUtils.copy(stream, output);
                        }
                        responseText.append(file.getAbsolutePath());
                    } catch (IOException e) {
                        // A partly written file is deleted and the exception rethrown, so the
                        // outer catch reports it through onError.
                        if (file != null) {
                            file.delete();
                        }
                        throw e;
                    } finally {
                        IoUtils.closeQuietly(stream);
                        IoUtils.closeQuietly(output);
                    }
                } else {
                    try {
                        if (isSuccessCode(responseCode)) {
                            stream = connection.getInputStream();
                        } else {
                            // getErrorStream returns null when the server sent no error body,
                            // which is why the null check below is needed.
                            stream = connection.getErrorStream();
                        }
                        if (stream != null) {
                            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                            String line;
                            // readLine drops line breaks, so the lines are joined with no
                            // separator: lines a and b become ab.
                            while ((line = reader.readLine()) != null) {
                                responseText.append(line);
                            }
                        }
                    } finally {
                        IoUtils.closeQuietly(reader);
                        IoUtils.closeQuietly(stream);
                    }
                }
            } else if (!isSuccessCode(responseCode)) {
                try {
                    stream = connection.getErrorStream();
                    if (stream != null) {
                        reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            responseText.append(line);
                        }
                    }
                } finally {
                    IoUtils.closeQuietly(reader);
                    IoUtils.closeQuietly(stream);
                }
            }

            if (isSuccessCode(responseCode)) {
                callback.onSuccess(responseText.toString(), responseCode);
            } else {
                callback.onErrorResponse(responseText.toString(), responseCode);
            }
        } catch (Exception e) {
            onError(e);
        } finally {
            // Closes the connection field, which execute set to this same connection.
            disconnect();
        }
    }

    /**
     * A random UUID gives each download its own file name. The file goes in the external cache
     * when debug logging is on, and in the internal cache otherwise.
     */
    private File createTempFile() {
        if (BuildFlags.isDebugLogging()) {
            return new File(context.getExternalCacheDir(), "temp_binary" + UUID.randomUUID());
        }
        return new File(context.getCacheDir(), "temp_binary" + UUID.randomUUID());
    }

    @Override
    public Object doInBackground() {
        return execute();
    }

    /**
     * Errors that are not Exceptions are wrapped in an Exception built from their text. The
     * connection is closed afterwards.
     */
    @Override
    public void onError(Object error) {
        if (error instanceof Exception) {
            callback.onFailure((Exception) error);
        } else {
            callback.onFailure(new Exception(error.toString()));
        }
        disconnect();
    }

    /**
     * The debug timer covers only opening the connection and writing the body; the response is
     * read later, in readResponse.
     */
    public HttpURLConnection execute() {
        DebugLogger.startTimer(config.getUrl());
        connection = connectOnce();
        DebugLogger.stopTimer(TAG, config.getUrl());
        return connection;
    }

    @Override
    protected boolean shouldPostToMainThread() {
        return false;
    }
}

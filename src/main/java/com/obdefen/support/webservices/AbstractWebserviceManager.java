/*
 * Base for the request managers. send formats the request's URL, method, config flags, headers,
 * query parameters and body into a multi-line text description, and isNetworkAvailable asks the
 * platform connectivity service whether an active network exists. Subclasses override send, call
 * super.send first, and then do the actual dispatch.
 */
package com.obdefen.support.webservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

public abstract class AbstractWebserviceManager implements WebserviceManager {

    /**
     * Null header or parameter maps are skipped, leaving only their section labels. The body goes
     * through StringBuilder.append(Object), so a null body appears as the text null. The
     * content-download line is filled from isLogging and the stream line from isRetryable, the
     * same pairing QueuedWebserviceManager uses when it builds the mock task.
     */
    private void logRequest(final RequestConfig config, final String method,
                            final Map<String, String> headers,
                            final Map<String, String> queryParameters, final Object body) {

        final StringBuilder builder = new StringBuilder()
                .append("URL: ").append(config.getUrl()).append("\n")
                .append("METHOD: ").append(method).append("\n")
                .append("IS CONTENT DOWNLOAD: ").append(config.isLogging()).append("\n")
                .append("SHOULD STREAM RESPONSE: ").append(config.isRetryable()).append("\n")
                .append("HEADERS:\n");

        if (headers != null) {
            for (final Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
                builder.append(stringStringEntry.getKey()).append(" = ")
                        .append(stringStringEntry.getValue()).append("\n");
            }
        }

        builder.append("\n").append("URL PARAMS:\n");

        if (queryParameters != null) {
            for (final Map.Entry<String, String> stringStringEntry : queryParameters.entrySet()) {
                builder.append(stringStringEntry.getKey()).append(" = ")
                        .append(stringStringEntry.getValue()).append("\n");
            }
        }

        builder.append("\n").append("BODY:\n").append(body).append("\n");
    }

    @Override
    public void send(final RequestConfig config, final Map<String, String> headers,
                     final Map<String, String> queryParameters, final Object body,
                     final WebserviceCallback callback, final Context context) {

        logRequest(config, config.getMethod().name(), headers, queryParameters, body);
    }

    @Override
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo;

        // A missing connectivity service and a missing active network both yield false, and a
        // network that is still connecting counts as available.
        networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;


        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}

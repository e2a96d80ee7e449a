/*
 * Contract for dispatching a configured request with headers, query parameters and a body to a
 * callback, and for checking network availability.
 */
package com.obdefen.support.webservices;

import android.content.Context;

import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

public interface WebserviceManager {

    void send(final RequestConfig config, final Map<String, String> headers,
              final Map<String, String> queryParameters, final Object body,
              final WebserviceCallback callback, final Context context);

    boolean isNetworkAvailable(final Context context);
}

/*
 * GET request for one keyed item's content, fetched from the content service at the item's path.
 * It is secure, so AuthWebService holds it until a valid user token exists, and offline, so
 * compressed responses are requested; it is also logged and retryable, with a 180-second timeout.
 */
package com.brarera.iqos.helpers.webservices;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.map.KeyedItem;
import com.brarera.iqos.services.ServiceType;

import java.util.HashMap;
import java.util.Map;

public class ContentRequest extends AuthWebService {

    private final KeyedItem session;

    public ContentRequest(KeyedItem session, WebserviceCallback callback, Context context) {
        super(buildConfig(session.getPath()), callback, context);

        this.session = session;
    }

    private static RequestConfig buildConfig(String path) {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONTENT)
                .withRelativeUrl(path)
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withSecure(true)
                .withOffline(true)
                .withLogging(true)
                .withRetryable(true)
                .withTimeoutMillis(180000).build();
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String,String> createCustomHeaders() {
        HashMap<String, String> customHeaders = new HashMap<String, String>();
        // Accept lists the item's MIME type before JSON, e.g. "image/png,application/json".
        customHeaders.put(ACCEPT, session.getMimeType() + "," + ACCEPT_JSON);
        return customHeaders;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }
}

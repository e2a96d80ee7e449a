/*
 * GET of an arbitrary full URL that extends WebserviceRequest directly, so no token check or
 * Authorization header is involved. It is offline, logged and retryable with a 180-second timeout,
 * and sends no body, params or custom headers.
 */
package com.brarera.iqos.helpers.webservices;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.HashMap;
import java.util.Map;

public class PlainGetRequest extends WebserviceRequest {

    public PlainGetRequest(String url, WebserviceCallback callback, Context context) {
        super(buildConfig(url), callback, context);
    }

    private static RequestConfig buildConfig(String url) {
        return new RequestConfig.RequestConfigBuilder()
                .withFullUrl(url)
                .withMethod(WebserviceRequest.HttpMethod.GET)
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
    protected Map<String,String> createCustomHeaders()  {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }

    /**
     * Replaces the common header set with only a gzip/deflate Accept-Encoding, so no Accept,
     * locale or app headers are sent.
     */
    @Override
    protected Map<String, String> createCommonHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip, deflate");

        return headers;
    }

}

/*
 * Authenticated, secure GET to the consumer service's Logs/UploadUrl path; no body, parameters or
 * extra headers are sent.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.ContentType;
import com.obdefen.support.webservices.WebserviceRequest;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

public class LogUploadUrlRequest extends AuthWebService {
    /**
     * The config is fixed, so callers supply only the callback and context.
     */
    public LogUploadUrlRequest(final WebserviceCallback callback, final Context context) {
        super(createConfig(), callback, context);
    }

    private static RequestConfig createConfig() {
        // ContentType.JSON is passed to the builder's withListener, the only request here that
        // sets it, and no timeout is set.
        return new RequestConfig.RequestConfigBuilder().withMethod(WebserviceRequest.HttpMethod.GET).withServiceType(ServiceType.CONSUMER)
                .withListener(ContentType.JSON).withRelativeUrl("Logs/UploadUrl").withSecure(true).build();
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }
}

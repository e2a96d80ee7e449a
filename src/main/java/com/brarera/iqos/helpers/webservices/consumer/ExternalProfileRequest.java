/*
 * Authenticated GET to the consumer service's ExternalConsumerProfile path, secure and with a
 * 7.5-second timeout; no body, parameters or extra headers are sent.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

public class ExternalProfileRequest extends AuthWebService {
    /**
     * Takes a ready config, so callers build it with createConfig or pass one of their own.
     */
    public ExternalProfileRequest(final RequestConfig config, final WebserviceCallback callback, final Context context) {
        super(config, callback, context);
    }

    /**
     * Public and static so callers can obtain the default config before constructing the request.
     */
    public static RequestConfig createConfig() {
        return new RequestConfig.RequestConfigBuilder().withServiceType(ServiceType.CONSUMER).withRelativeUrl("ExternalConsumerProfile")
                .withMethod(WebserviceRequest.HttpMethod.GET).withSecure(true).withTimeoutMillis(7500).build();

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

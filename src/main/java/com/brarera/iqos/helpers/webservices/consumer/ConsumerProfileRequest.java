/*
 * Authenticated GET to the consumer service's ConsumerProfile path with the secure flag set; it
 * supplies no body, parameters or extra headers, leaving the rest to the builder and
 * AuthWebService.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

public class ConsumerProfileRequest extends AuthWebService {

    public ConsumerProfileRequest(final WebserviceCallback callback, final Context context) {
        super(createConfig(), callback, context);
    }

    /**
     * Static because the super constructor call needs it before the instance exists; no timeout or
     * cache flag is set here, unlike the terms requests.
     */
    private static RequestConfig createConfig() {
        return new RequestConfig.RequestConfigBuilder().withServiceType(ServiceType.CONSUMER).withRelativeUrl("ConsumerProfile")
                .withMethod(WebserviceRequest.HttpMethod.GET).withSecure(true).build();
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

/*
 * Authenticated GET to the consumer service's AcceptedConsumerTermAndConditions path, with a
 * 7.5-second timeout and the cacheable flag set; it sends no body or query parameters and adds
 * only the anonymized consumer ID header.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.HashMap;
import java.util.Map;

public class AcceptedTermsRequest extends AuthWebService {

    public AcceptedTermsRequest(final WebserviceCallback callback, final Context context) {
        super(createConfig(), callback, context);
    }

    /**
     * Static because it runs inside the super constructor call, before any instance state exists.
     */
    private static RequestConfig createConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("AcceptedConsumerTermAndConditions")
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withCacheable(true)
                .withTimeoutMillis(7500)
                .build();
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
        final Map<String, String> headers = new HashMap<>();
        // Header key "c" carries the anonymized consumer ID provided by AuthWebService.
        headers.put("c", getAnonymizedConsumerId());
        return headers;
    }
}

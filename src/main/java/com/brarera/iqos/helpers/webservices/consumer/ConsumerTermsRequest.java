/*
 * Fetches the consumer's terms and conditions with an authenticated GET to
 * ConsumerTermAndConditions on the consumer service. The request has no body and no query
 * parameters and sends the anonymized consumer id in header c. Both configs are cacheable. The
 * short constructor adds a 7500 ms timeout, while the public buildConfig gives the same request
 * without a timeout, for use through the second constructor.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.HashMap;
import java.util.Map;

public class ConsumerTermsRequest extends AuthWebService {
    public ConsumerTermsRequest(WebserviceCallback listener, Context context) {
        this(buildConfigWithTimeout(), listener, context);
    }

    public ConsumerTermsRequest(RequestConfig config, WebserviceCallback listener, Context context) {
        super(config, listener, context);
    }

    /**
     * Identical to buildConfigWithTimeout except that no timeout is set here.
     */
    public static RequestConfig buildConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ConsumerTermAndConditions")
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withCacheable(true)
                .build();
    }

    private static RequestConfig buildConfigWithTimeout() {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ConsumerTermAndConditions")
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
    protected Map<String, String> createCustomHeaders() {
        Map<String, String> headers = new HashMap<>();
        // getAnonymizedConsumerId is inherited from AuthWebService; this header is added on every
        // send, with or without a stored auth token.
        headers.put("c", getAnonymizedConsumerId());
        return headers;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }
}

/*
 * Describes an authenticated GET to the consumer service's ConsumerProductsAsync path for
 * AuthWebService. The superclass gets a request config built by a static factory, and this
 * subclass supplies only query parameters. The body and custom headers are null.
 */
package com.brarera.iqos.helpers.webservices.products;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest.HttpMethod;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.helpers.webservices.http.RequestConfig.RequestConfigBuilder;
import com.brarera.iqos.services.ServiceType;

import java.util.HashMap;
import java.util.Map;

public class ConsumerProductsRequest extends AuthWebService {

    private String consumerId;

    public ConsumerProductsRequest(WebserviceCallback callback, Context context) {
        // createConfig has to be static because it runs before the superclass constructor, while
        // no instance state exists yet.
        super(createConfig(), callback, context);
    }

    @Override
    protected Map<String, String> createParams() {
        Map<String, String> result = new HashMap<>();
        // A null or empty id leaves the map empty, so no consumerID parameter with a blank value
        // is sent.
        if (consumerId != null && !consumerId.isEmpty()) {
            result.put("consumerID", consumerId);
        }

        return result;
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }

    private static RequestConfig createConfig() {
        return new RequestConfigBuilder()
                .withMethod(HttpMethod.GET)
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ConsumerProductsAsync")
                .withSecure(true)
                .build();
    }
}

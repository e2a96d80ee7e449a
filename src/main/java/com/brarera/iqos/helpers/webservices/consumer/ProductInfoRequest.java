/*
 * Cacheable authenticated GET of product information for one device serial number from the
 * consumer service, sent as the serialNumber query parameter with a 60000 ms timeout, no body and
 * no custom headers.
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

public class ProductInfoRequest  extends AuthWebService {
    private String serialNumber;

    public ProductInfoRequest(WebserviceCallback listener, Context context, String serialNumber) {
        super(createConfig(), listener, context);
        this.serialNumber = serialNumber;
    }

    /**
     * The 60000 ms timeout is eight times the 7500 ms the other consumer requests use.
     */
    private static RequestConfig createConfig() {
        return new RequestConfig.RequestConfigBuilder().withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ProductInfo")
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withCacheable(true)
                .withTimeoutMillis(60000)
                .build();
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>();
        // The serial comes from the constructor; a null serial is still placed in the map, since
        // HashMap accepts null values.
        params.put("serialNumber", serialNumber);
        return params;
    }
}

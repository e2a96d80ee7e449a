/*
 * Describes an authenticated GET to the consumer service's ConsumerProductsStatus path. All three
 * hooks return null, so the request carries no parameters, no body and no custom headers. Every
 * detail comes from the static config handed to AuthWebService.
 */
package com.brarera.iqos.helpers.webservices.products;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest.HttpMethod;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.helpers.webservices.http.RequestConfig.RequestConfigBuilder;
import com.brarera.iqos.services.ServiceType;

import java.util.Map;

public class ConsumerProductsStatusRequest extends AuthWebService {

    public ConsumerProductsStatusRequest(WebserviceCallback callback, Context context) {
        // The config is built before the superclass constructor runs, which is why createConfig is
        // static.
        super(createConfig(), callback, context);
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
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
        // This uses the same service type and security flag as the products request, but a
        // different relative path.
        return new RequestConfigBuilder()
                .withMethod(HttpMethod.GET)
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ConsumerProductsStatus")
                .withSecure(true)
                .build();
    }
}

/*
 * Fetches the URL for feedback uploads with an authenticated GET on the consumption service's
 * ConsumerFeedback/UploadUrl path, sending no parameters, body or custom headers.
 */
package com.brarera.iqos.helpers.webservices.urlrequest;

import android.content.Context;

import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;

import java.util.Map;

public class ConsumerFeedbackUrlRequest extends AuthWebService {

    public ConsumerFeedbackUrlRequest(WebserviceCallback callback, Context context) {
        super(buildRequest(), callback, context);
    }

    private static RequestConfig buildRequest() {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMPTION)
                .withRelativeUrl("ConsumerFeedback/UploadUrl")
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withCacheable(true)
                .withTimeoutMillis(7500)
                .build();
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
}

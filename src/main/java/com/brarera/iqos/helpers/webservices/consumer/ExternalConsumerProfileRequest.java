/*
 * Sends an ExternalConsumerProfile as the body of a POST to the consumer service's
 * ExternalConsumerProfile endpoint. The request is marked secure, has a 7500 ms timeout and adds
 * no custom headers or query parameters.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.api.model.ExternalConsumerProfile;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

public class ExternalConsumerProfileRequest extends AuthWebService {

    /**
     * Kept until the body is built; it must be non-null by then, because toJson is called on it
     * directly.
     */
    private ExternalConsumerProfile profile;

    public ExternalConsumerProfileRequest(ExternalConsumerProfile profile, WebserviceCallback listener, Context context) {
        super(buildConfig(), listener, context);

        this.profile = profile;
    }

    private static RequestConfig buildConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ExternalConsumerProfile")
                .withMethod(WebserviceRequest.HttpMethod.POST)
                .withTimeoutMillis(7500)
                .withSecure(true)
                .build();
    }

    @Override
    protected Object createBody() {
        // The profile is serialized each time the body is built, not at construction, so a null
        // profile throws here.
        return profile.toJson();
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }
}

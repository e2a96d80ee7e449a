/*
 * Sets up an authenticated JSON POST to the consumer service's ConsumerProfile path and supplies
 * the stored profile as its body. The fixed request settings come from a static builder, and the
 * body, headers and parameters come from the overridden hooks.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.ContentType;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.api.model.ConsumerLoginSummary;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

/**
 * Secure JSON POST of the consumer login summary to ConsumerProfile.
 */
public class ConsumerProfileUpdateRequest extends AuthWebService {
    private ConsumerLoginSummary profile;

    public ConsumerProfileUpdateRequest(WebserviceCallback listener, Context context, ConsumerLoginSummary profile) {
        super(buildConfig(), listener, context);

        this.profile = profile;
    }

    /**
     * Static because it runs as the argument of the super call, before any instance field is
     * assigned.
     */
    private static RequestConfig buildConfig() {
        return new RequestConfig.RequestConfigBuilder().withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ConsumerProfile")
                .withMethod(WebserviceRequest.HttpMethod.POST)
                .withSecure(true)
                .withListener(ContentType.JSON)
                .build();
    }

    /**
     * JsonUtils turns the profile into the JSON text that becomes the whole request body.
     */
    @Override
    protected Object createBody() {
        // A null profile sends no body instead of failing.
        return profile != null ? JsonUtils.toJson(profile) : null;
    }

    /**
     * Null means no custom headers are added to this request.
     */
    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }

    /**
     * Null means no extra parameters are added.
     */
    @Override
    protected Map<String, String> createParams() {
        return null;
    }
}

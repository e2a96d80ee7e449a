/*
 * Fetches the upload URL for device usage data with an authenticated GET on the consumption
 * service's DeviceUsageData/UploadUrl path, with the JSON listener set. Nothing is sent beyond the
 * path. Unlike the feedback URL request it sets no explicit timeout, but like it, it marks the
 * reply cacheable.
 */
package com.brarera.iqos.helpers.webservices.urlrequest;

import android.content.Context;

import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.obdefen.support.webservices.ContentType;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;

import java.util.Map;

public class DeviceUsageUrlRequest extends AuthWebService {
    private static final String TAG = "b";

    public DeviceUsageUrlRequest(WebserviceCallback callback, Context context) {
        super(buildRequest(), callback, context);
    }

    private static RequestConfig buildRequest() {
        return new RequestConfig.RequestConfigBuilder()
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withServiceType(ServiceType.CONSUMPTION)
                .withListener(ContentType.JSON)
                .withRelativeUrl("DeviceUsageData/UploadUrl")
                .withCacheable(true)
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

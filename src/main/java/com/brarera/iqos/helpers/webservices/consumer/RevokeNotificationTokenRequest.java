/*
 * Asks the consumer service to revoke this device's notification token with a DELETE to
 * RevokeNotificationToken. The device is identified only by its stored GUID, sent as the
 * DeviceToken parameter, with no body. As with registration, the request is secure when an auth
 * token is stored, and otherwise cacheable with the anonymized consumer id in header c.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.HashMap;
import java.util.Map;

public class RevokeNotificationTokenRequest extends AuthWebService {


    public RevokeNotificationTokenRequest(WebserviceCallback listener, Context context) {
        super(buildConfig(), listener, context);
    }

    private static RequestConfig buildConfig() {
        RequestConfig.RequestConfigBuilder builder = new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("RevokeNotificationToken")
                .withMethod(WebserviceRequest.HttpMethod.DELETE);

        // Auth state is read once here at construction and again when headers are built.
        if (SettingsStore.getInstance().hasAuthToken()) {
            builder.withSecure(true);
        } else {
            builder.withCacheable(true);
        }

        return builder.build();
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        Map<String, String> headers = new HashMap<>();

        if (!SettingsStore.getInstance().hasAuthToken()) {
            headers.put("c", getAnonymizedConsumerId());
        }
        return headers;
    }

    @Override
    protected Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>();
        // Same GUID source that RegisterDeviceRequest sends as DeviceToken.
        params.put("DeviceToken", AppPreferences.getInstance().getDeviceGuid());
        return params;
    }
}

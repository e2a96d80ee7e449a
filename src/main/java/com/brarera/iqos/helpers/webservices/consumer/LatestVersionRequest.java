/*
 * Requests the latest application version from the update service with a GET marked background and
 * cacheable, a 7.5-second timeout, the query parameter platform=Android and a language header.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.locale.LocaleManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.HashMap;
import java.util.Map;

public class LatestVersionRequest extends AuthWebService {

    public LatestVersionRequest(final WebserviceCallback callback, final Context context) {
        super(createConfig(), callback, context);
    }

    /**
     * Uses the update service type rather than the consumer one used by the other requests here,
     * and marks the request as background.
     */
    private static RequestConfig createConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.UPDATE)
                .withRelativeUrl("ApplicationLatestVersion")
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withCacheable(true)
                .withTimeoutMillis(7500)
                .withBackground(true)
                .build();
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "Android");
        return params;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        final HashMap<String, String> headers = new HashMap<>();
        // The language saved in settings wins; without one the device locale's language is used,
        // and both are upper-cased under header key "l", so a stored "en" is sent as "EN".
        String language = SettingsStore.getInstance().getLanguage();
        if (language != null) {
            headers.put("l", language.toUpperCase());
        } else {
            headers.put("l", LocaleManager.getInstance().getDeviceLocale().getLanguage().toUpperCase());
        }
        return headers;
    }
}

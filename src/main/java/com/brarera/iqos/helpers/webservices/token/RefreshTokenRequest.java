/*
 * Refresh-grant token request, sent by TokenRequestManager when the stored session is
 * non-anonymous and expired. It POSTs to the same token endpoint as LoginTokenRequest with the
 * same client Basic header. Its body carries grant_type=refresh_token and the stored refresh token
 * alongside the username and password.
 */
package com.brarera.iqos.helpers.webservices.token;

import android.content.Context;
import android.util.Base64;

import com.obdefen.support.misc.EncodingUtils;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.services.ServiceType;

import java.util.HashMap;
import java.util.Map;

public class RefreshTokenRequest extends AuthWebService {

    private final String username;
    private final String password;
    private final String refreshToken;

    public RefreshTokenRequest(String username, String password, String refreshToken, WebserviceCallback callback, Context context) {
        super(buildConfig(), callback, context);

        this.username = username;
        this.password = password;
        this.refreshToken = refreshToken;
    }

    private static RequestConfig buildConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withMethod(WebserviceRequest.HttpMethod.POST)
                .withServiceType(ServiceType.AUTHENTICATION)
                .withRelativeUrl("token")
                .withTimeoutMillis(7500).build();
    }

    @Override
    protected Object createBody() {
        // The refresh token is appended without EncodingUtils, unlike the username and password,
        // and the build flag only changes the client id.
        if (BuildFlags.isRetail()) {
            return "grant_type=refresh_token" +
                    "&username=" + EncodingUtils.encode(username) +
                    "&password=" + EncodingUtils.encode(password) +
                    "&refresh_token=" + refreshToken +
                    "&client_id=YOUR_RETAIL_CLIENT_ID";
        }
        return "grant_type=refresh_token" +
                "&username=" + EncodingUtils.encode(username) +
                "&password=" + EncodingUtils.encode(password) +
                "&refresh_token=" + refreshToken +
                "&client_id=YOUR_MOBILE_CLIENT_ID";
    }

    @Override
    protected Map<String,String> createCustomHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "text/html");
        headers.put("Content", "application/json; charset=utf-8");
        headers.put("Authorization", "Basic " + Base64.encodeToString((ConfigManager.getInstance().getStoreId() + ":" + ConfigManager.getInstance().getStoreCode()).getBytes(), Base64.NO_WRAP));
        // Unlike LoginTokenRequest, "m" is always the selected country, with no fallback to the
        // default market.
        headers.put("m", SettingsStore.getInstance().getSelectedCountryIso());
        return headers;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }
}

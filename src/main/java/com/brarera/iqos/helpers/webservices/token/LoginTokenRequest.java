/*
 * Password-grant token request that POSTs a form-style body with credentials to the authentication
 * service's token endpoint. TokenRequestManager sends it when no refresh is possible, using
 * anonymous credentials for background or credential-less logins. The client is identified by a
 * Basic Authorization header built from the store id and code, and the "m" header carries a market
 * code chosen in the constructor.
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

public class LoginTokenRequest extends AuthWebService {

    private final String username;
    private final String password;

    private String deviceId;

    private static boolean rememberMe;

    public LoginTokenRequest(String username, String password, WebserviceCallback callback, Context context) {
        this(username, password, callback, context, false);
    }

    public LoginTokenRequest(String username, String password, WebserviceCallback callback, Context context, boolean rememberMe) {
        this(username, password, buildConfig(), callback, context, rememberMe);
    }

    public LoginTokenRequest(String username, String password, RequestConfig requestConfig, WebserviceCallback callback, Context context, boolean rememberMe) {
        super(requestConfig, callback, context);

        this.username = username;
        this.password = password;
        LoginTokenRequest.rememberMe = rememberMe;

        // Uses the selected country and falls back to the default market when none is selected.
        // rememberMe, which TokenRequestManager sets for background logins, always forces the
        // default market.
        deviceId = SettingsStore.getInstance().getSelectedCountryIso();
        if (deviceId == null || rememberMe) {
            deviceId = ConfigManager.getInstance().getDefaultMarket();
        }
    }

    /**
     * POST to the authentication service's "token" path with a 7.5-second timeout. The config is
     * not secure or cacheable, so sending this request never waits for a token itself.
     */
    private static RequestConfig buildConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withMethod(WebserviceRequest.HttpMethod.POST)
                .withServiceType(ServiceType.AUTHENTICATION)
                .withRelativeUrl("token")
                .withTimeoutMillis(7500).build();
    }

    /**
     * Retail builds use the retail scope and
     * client id. The offline_access scope asks for a refresh
     * token.
     */
    @Override
    protected Object createBody() {
        // The username and password pass through EncodingUtils, while the scope values and client
        // id are appended as literal text.
        if (BuildFlags.isRetail()) {
            return "grant_type=password" +
                    "&username=" + EncodingUtils.encode(username) +
                    "&password=" + EncodingUtils.encode(password) +
                    "&scope=offline_access retail-android" +
                    "&client_id=YOUR_RETAIL_CLIENT_ID";
        }
        return "grant_type=password" +
                "&username=" + EncodingUtils.encode(username) +
                "&password=" + EncodingUtils.encode(password) +
                "&scope=offline_access profile user-api" +
                "&client_id=YOUR_MOBILE_CLIENT_ID";
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "text/html");
        headers.put("Content", "application/json; charset=utf-8");
        // Basic credentials are Base64 of "storeId:storeCode" with no line breaks; for example,
        // "s" and "c" give "Basic czpj".
        headers.put("Authorization", "Basic " + Base64.encodeToString((ConfigManager.getInstance().getStoreId() + ":" + ConfigManager.getInstance().getStoreCode()).getBytes(), Base64.NO_WRAP));
        headers.put("m", deviceId);
        return headers;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }
}

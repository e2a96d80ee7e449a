/*
 * Asks the consumer service's CreateLoginToken endpoint for a login token tied to an autologin
 * link name, using a secure POST with JSON content and a 7500 ms timeout. The JSON body carries
 * the stored username and password plus that link name, all read when the body is built.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.ContentType;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTokenRequest extends AuthWebService {
    private static final String TAG = "m";

    /**
     * Sent as AutologinLinkName; a null value leaves the key out, since JSONObject.put removes a
     * key mapped to null.
     */
    private String autologinLinkName;
    public LoginTokenRequest(String autologinLinkName, WebserviceCallback listener, Context context) {
        super(createConfig(), listener, context);
        this.autologinLinkName = autologinLinkName;
    }

    private static RequestConfig createConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("CreateLoginToken")
                .withMethod(WebserviceRequest.HttpMethod.POST)
                .withSecure(true)
                .withListener(ContentType.JSON)
                .withTimeoutMillis(7500)
                .build();
    }

    @Override
    protected Object createBody() {
        // Login and Password come from SettingsStore at send time, not at construction; a null
        // username or password also drops its key from the JSON.
        try {
            JSONObject json = new JSONObject();
            json.put("Login", SettingsStore.getInstance().getUsername());
            json.put("Password", SettingsStore.getInstance().getPassword());
            json.put("AutologinLinkName", this.autologinLinkName);
            return json.toString();
        } catch (JSONException e) {
            // A JSONException gives a null body instead of propagating.
            return null;
        }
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

/*
 * Registers this phone with the consumer service by POST to RegisterMobileDevice, sending device,
 * OS, carrier and app build details plus the notification token as parameters. Whether an auth
 * token is stored decides the mode: with one, the request is marked secure; without one, it is
 * cacheable and carries the anonymized consumer id in header c. There is no body.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.HashMap;
import java.util.Map;

public class RegisterDeviceRequest extends AuthWebService {

    /**
     * Sent unchanged as the NotificationToken parameter; a null token stays a null map value.
     */
    private String notificationToken;

    public RegisterDeviceRequest(WebserviceCallback listener, Context context, String notificationToken) {
        super(buildConfig(), listener, context);

        this.notificationToken = notificationToken;
    }

    private static RequestConfig buildConfig() {
        RequestConfig.RequestConfigBuilder builder = new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("RegisterMobileDevice")
                .withMethod(WebserviceRequest.HttpMethod.POST);

        // Auth state is read here during construction and again in createCustomHeaders, so each
        // reflects the token state at its own call time.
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
        // DeviceToken is the app's stored device GUID, not the notification token.
        params.put("DeviceToken", AppPreferences.getInstance().getDeviceGuid());
        // The API level as decimal text, e.g. level 29 is sent as 29.
        params.put("OSVersion", Integer.toString(Build.VERSION.SDK_INT));
        params.put("Manufacturer", Build.MANUFACTURER);
        params.put("Model", Build.MODEL);
        params.put("Name", Build.USER);

        // Uses the context held by the base class; when the telephony service is unavailable, the
        // Provider parameter is left out.
        TelephonyManager mobileManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(mobileManager!=null)
            params.put("Provider", mobileManager.getNetworkOperatorName());

        // Build number and date are fixed strings, not read from the installed package.
        params.put("ApplicationBuildNumber", "IQOS Connect 3.9.1 STORE");
        params.put("ApplicationBuildDate", "2020.03.27");
        params.put("PlatformCode", "Android");
        params.put("NotificationToken", notificationToken);

        return params;
    }
}

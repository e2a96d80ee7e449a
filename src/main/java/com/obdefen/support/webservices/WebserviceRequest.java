/*
 * Base for individual requests: subclasses supply the params, body, common headers and custom
 * headers. execute builds the query parameters, then sendRequest assembles the rest and passes
 * everything to a manager. The manager is chosen once in the constructor: the mock-backed one when
 * ConfigManager's store flag is on, and HttpRequestService otherwise. Results come back only
 * through the callback.
 */
package com.obdefen.support.webservices;

import android.content.Context;

import com.brarera.iqos.auth.AuthToken;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.http.HttpRequestService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.helpers.webservices.token.LoginTokenRequest;
import com.brarera.iqos.helpers.webservices.token.RefreshTokenRequest;

import java.io.IOException;
import java.util.Map;

public abstract class WebserviceRequest {

    private static final String TAG = "a";

    protected final RequestConfig config;
    private final WebserviceManager webserviceManager;
    protected WebserviceCallback callback;
    protected final Context context;
    protected Object body;
    private Map<String, String> queryParameters;

    protected abstract Map<String, String> createCustomHeaders();

    protected abstract Object createBody();

    /**
     * Builds a fresh body through the subclass without storing it in the body field.
     */
    public Object createBodyPublic() {
        return createBody();
    }

    protected abstract Map<String, String> createParams();

    protected abstract Map<String, String> createCommonHeaders();

    public void execute() {

        if (context == null) {
            callback.onFailure(new NullPointerException("Context is NULL"));
        }

        queryParameters = createParams();
        try {
            // sendRequest declares no IOException; this keeps the handler below compilable
            if (false) {
                throw (IOException) null;
            }
            sendRequest();
        } catch (IOException e) {
            callback.onFailure(e);
        }

    }

    public WebserviceCallback getCallback() {
        return callback;
    }

    /**
     * Builds and dispatches the webservice request
     */
    protected void sendRequest() {

        //create data for request
        body = createBody();

        //create headers mapping
        final Map<String, String> headers = createCommonHeaders();
        final AuthToken authToken = SettingsStore.getInstance().getAuthToken();
        Map<String, String> customHeaders;

        // Custom headers are added only for login or refresh token requests, background configs,
        // or an anonymous stored token; otherwise only the common headers are sent. Custom entries
        // overwrite common ones with the same key, and putAll needs createCommonHeaders to return
        // a mutable map.
        if (this instanceof LoginTokenRequest || this instanceof RefreshTokenRequest
                || config.isBackground() || (authToken != null && authToken.isAnonymous())) {

            customHeaders = createCustomHeaders();
        } else {
            customHeaders = null;
        }

        if (customHeaders != null) {

            headers.putAll(customHeaders);
        }

        webserviceManager.send(config, headers, queryParameters, body, callback, context);

        // The body field is cleared once the manager has received it, so it holds a value only
        // during sendRequest.
        body = null;

    }

    public void setCallback(final WebserviceCallback callback) {

        this.callback = callback;
    }

    public enum HttpMethod {
        GET,
        POST,
        MERGE,
        DELETE,
        PUT
    }

    public WebserviceRequest(final RequestConfig config, final WebserviceCallback callback,
                             final Context context) {

        this.config = config;
        this.callback = callback;
        // Only the application context is kept, so the request does not hold on to the caller's
        // shorter-lived context.
        this.context = context.getApplicationContext();

        final boolean isMock = ConfigManager.getInstance().isStoreEnabled();
        this.webserviceManager = isMock ? QueuedWebserviceManager.getInstance()
                : HttpRequestService.getInstance();
    }
}

/*
 * Base for requests that may need a stored access token. Before sending, it checks the tokens in
 * SettingsStore; when the needed token is missing or expired, it hands itself to
 * TokenRequestManager, which queues it and executes it again once a new token is saved. Background
 * requests use the default-market token, and other secure or cacheable requests use the stored
 * user or anonymous token. createCommonHeaders builds the shared headers from ConfigManager,
 * AppPreferences and the request's RequestConfig, adding the test-user flag and Authorization when
 * they apply.
 */
package com.brarera.iqos.helpers.webservices;

import android.content.Context;

import com.obdefen.support.webservices.RequestListener;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.helpers.webservices.token.TokenRequestManager;
import com.brarera.iqos.auth.AuthToken;
import com.brarera.iqos.api.model.ConsumerStatistics;
import com.brarera.iqos.api.model.ExternalConsumerProfile;
import com.brarera.iqos.services.ServiceType;

import java.util.HashMap;

public abstract class AuthWebService extends WebserviceRequest {

    private static final String TAG = AuthWebService.class.getSimpleName();
    /**
     * Standard JCA algorithm name for HMAC with SHA-256, as accepted by
     * javax.crypto.Mac.getInstance.
     */
    public static final String HMACSHA256 = "HmacSHA256";

    protected static final String CUSTOMER_ID_HEADER_NAME = "c";
    private static final String APPLICATION_CODE_HEADER_NAME = "a";
    private static final String APPLICATION_VERSION = "v";
    private static final String LOCALE_HEADER_NAME = "l";
    private static final String TEST_USER_HEADER_NAME = "t";
    static final String ACCEPT = "Accept";
    private static final String AUTHENTICATION_TOKEN_HEADER_NAME = "Authorization";
    protected static final String CONTENT_TYPE = "Content-Type";
    private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    static final String ACCEPT_JSON = "application/json";

    private static final String ACCEPT_ENCODING_HEADER_VALUE = "gzip, deflate";

    public AuthWebService(RequestConfig config, WebserviceCallback callback, Context context) {
        super(config, callback, context);
    }

    /**
     * True for any unexpired stored token, anonymous or not, which is all a cacheable request
     * needs.
     */
    private boolean isAnonymousTokenValid() {
        AuthToken anonymousToken = SettingsStore.getInstance().getAuthToken();

        return anonymousToken != null && !anonymousToken.isExpired();
    }

    /**
     * Since && binds tighter than ||, a secure request needs an unexpired non-anonymous token and
     * a cacheable one needs any unexpired token. For example, a fresh anonymous token satisfies a
     * cacheable request but not a secure one.
     */
    private boolean isAuthenticationNeeded() {
        return
                config.isSecure() && !isTokenValid() ||
                        config.isCacheable() && !isAnonymousTokenValid();
    }

    /**
     * Background requests depend on this separate default-market token, and null counts as needing
     * a new one.
     */
    private boolean isDefaultMarketAuthenticationNeeded() {
        AuthToken defaultMarketToken = SettingsStore.getInstance().getDefaultMarketAuthToken();

        return defaultMarketToken == null || defaultMarketToken.isExpired();
    }

    /**
     * Consulted only when credentials are stored. A test flag on the current profile wins;
     * otherwise the active consumer decides, and the result is false when neither is present.
     */
    private boolean isTestUser() {
        if (SettingsStore.getInstance().hasCredentials()) {

            ConsumerStatistics statistics = ConfigStore.getInstance().getCurrentProfile();

            if (statistics != null && statistics.isTestUser()) {
                return true;
            }

            ExternalConsumerProfile activeConsumer = ConfigStore.getInstance().getActiveConsumer();
            if (activeConsumer != null) {
                return activeConsumer.isTestUser();
            }
        }

        return false;
    }

    /**
     * Stricter than isAnonymousTokenValid because an anonymous token does not count here.
     */
    private boolean isTokenValid() {
        AuthToken token = SettingsStore.getInstance().getAuthToken();

        return token != null && !token.isExpired() && !token.isAnonymous();
    }

    @Override
    protected HashMap<String, String> createCommonHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(ACCEPT, ACCEPT_JSON);
        headers.put(APPLICATION_CODE_HEADER_NAME, ConfigManager.getInstance().getStoreName());
        headers.put(LOCALE_HEADER_NAME, AppPreferences.getInstance().getLocaleCode());
        headers.put(APPLICATION_VERSION, "IQOS Connect 3.9.1 STORE");

        String contentUrl = ServiceType.CONTENT.getUrl();
        String locationUrl = ServiceType.LOCATION.getUrl();
        // The test-user header goes only to the content and location services, and a null service
        // URL simply disables its half of the check.
        if (isTestUser() && (contentUrl != null && config.getUrl().startsWith(contentUrl) || locationUrl != null && config.getUrl().startsWith(locationUrl))) {
            headers.put(TEST_USER_HEADER_NAME, Boolean.TRUE.toString());
        }

        RequestListener bodyListener = config.getListener();
        if (bodyListener != null) {
            headers.put(CONTENT_TYPE, bodyListener.getContentType());
        }

        // Offline requests ask for compressed responses.
        if (config.isOffline()) {
            headers.put(ACCEPT_ENCODING_HEADER, ACCEPT_ENCODING_HEADER_VALUE);
        }

        // Background requests sign with the default-market token even when they are also secure. A
        // null token returns the headers without Authorization; otherwise the value is type, a
        // space, then the access token, e.g. "Bearer abc".
        if (config.isSecure() || config.isCacheable() || config.isBackground()) {
            AuthToken token;
            if (!config.isBackground()) {
                token = SettingsStore.getInstance().getAuthToken();
                if (token == null) {
                    return headers;
                }
            } else {
                token = SettingsStore.getInstance().getDefaultMarketAuthToken();
                if (token == null) {
                    return headers;
                }
            }
            String tokenType = token.getTokenType();
            String accessToken = token.getAccessToken();
            headers.put(AUTHENTICATION_TOKEN_HEADER_NAME, tokenType + " " + accessToken);
        }

        return headers;
    }

    /**
     * Returns the same stored consumer UUID as getConsumerID unless a subclass overrides it.
     */
    protected String getAnonymizedConsumerId() {
        return getConsumerID();
    }

    protected String getConsumerID() {
        return SettingsStore.getInstance().getConsumerUuid();
    }

    @Override
    protected void sendRequest() {
        // When a token is needed, getInstance queues this request and the return skips sending.
        // The manager later executes it again, or reports the failure to its callback.
        if (config.isBackground()) {
            if (isDefaultMarketAuthenticationNeeded()) {
                // true marks a background fetch, so the manager logs in with anonymous credentials
                // and saves the result as the default-market token.
                TokenRequestManager.getInstance(this, context).requestToken(true, false);

                return;
            }
        } else if (isAuthenticationNeeded()) {
            // If the request is not cacheable and no user's token is stored, nothing is queued or
            // requested. The request is not sent and its callback is not called.
            if (config.isCacheable() || SettingsStore.getInstance().hasAuthToken()) {
                TokenRequestManager.getInstance(this, context).refreshToken(false);
            }

            return;
        }

        super.sendRequest();
    }
}

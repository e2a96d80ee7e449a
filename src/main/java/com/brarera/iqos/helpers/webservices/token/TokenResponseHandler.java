/*
 * Callback for token responses: on success it parses the JSON body into an AuthToken with Gson,
 * stamps it with the current time and stores it in SettingsStore. TokenRequestManager sets its
 * three flags before each fetch. anonymous chooses refresh or login through createConfig,
 * forceUpdate marks the saved token anonymous, and showErrors routes it to the default-market
 * slot.
 */
package com.brarera.iqos.helpers.webservices.token;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.auth.AuthToken;

@SuppressWarnings({"unchecked"})
@Instrumented
public class TokenResponseHandler extends BaseCallback {

    private static final String logTag = TokenResponseHandler.class.getSimpleName();

    private boolean anonymous;
    private boolean showErrors;
    private boolean forceUpdate;

    public static void saveToken(String response) {
        saveToken(response, false);
    }

    public static void saveToken(String response, boolean anonymous) {
        saveToken(response, anonymous, false);
    }

    // A null response or unparsable JSON throws a RuntimeException and stores nothing.
    private static void saveToken(String response, boolean anonymous, boolean isBackground) {
        if (response == null) {
            throw new RuntimeException("Failed to receive token. Response is null");
        }

        try {
            Gson gson = new Gson();

            AuthToken token = gson.fromJson(response, AuthToken.class);
            token.setAnonymous(anonymous);
            token.setTimestamp(System.currentTimeMillis());

            if (!isBackground) {
                AuthToken session = SettingsStore.getInstance().getAuthToken();
                // When the stored session has the same anonymity, its token fields are copied into
                // that stored object in place. Otherwise the new token replaces it, for example a
                // user login after an anonymous session.
                if (session != null && session.isAnonymous() == token.isAnonymous()) {
                    session.setAccessToken(token.getAccessToken());
                    session.setExpiresIn(token.getExpiresIn());
                    session.setTokenType(token.getTokenType());
                    session.setRefreshToken(token.getRefreshToken());
                    session.setTimestamp(token.getTimestamp());
                    SettingsStore.getInstance().setAuthToken(session);
                } else {
                    SettingsStore.getInstance().setAuthToken(token);
                }
            } else {
                SettingsStore.getInstance().setDefaultMarketAuthToken(token);
            }
        } catch (JsonParseException e) {
            throw new RuntimeException("Failed to parse token response");
        }
    }

    @Override
    public void onSuccess(String responseString, int statusCode) {
        super.onSuccess(responseString, statusCode);

        // forceUpdate is passed as the anonymous flag and showErrors as the background flag.
        saveToken(responseString, forceUpdate, showErrors);
    }

    void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean createConfig() {
        return anonymous;
    }

    void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    @Override
    public void onErrorResponse(String responseString, int statusCode) {
        super.onErrorResponse(responseString, statusCode);
    }

    void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }
}

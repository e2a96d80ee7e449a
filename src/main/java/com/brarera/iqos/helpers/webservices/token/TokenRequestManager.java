/*
 * Coalesces token fetches. Every request that needs a token joins one shared instance's pending
 * list, and while the refreshing flag is set only the first requestToken call sends a login or
 * refresh. The shared callback saves the new token and then executes every queued request again,
 * or passes a failure or error response to each queued request's callback. The singleton is
 * cleared on completion so the next token need starts a new instance, but an error on a refresh
 * attempt instead retries as a login and keeps the queue.
 */
package com.brarera.iqos.helpers.webservices.token;

import android.content.Context;

import com.annimon.stream.Stream;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.helpers.logout.LogoutManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.auth.AuthToken;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked"})
public class TokenRequestManager {

    private static final String logTag = TokenRequestManager.class.getSimpleName();

    private static TokenRequestManager instance;

    private final List<WebserviceRequest> pendingRequests;

    // Context of whichever request created the instance; later requests reuse it.
    private final Context context;

    private boolean refreshing;

    private TokenRequestManager(WebserviceRequest request, Context context) {
        this.pendingRequests = new ArrayList<WebserviceRequest>();
        this.pendingRequests.add(request);
        this.context = context;
    }

    // Always enqueues the request, including the first one through the constructor. The
    // pending-list lock is taken because the callback iterates that list under the same lock.
    public static synchronized TokenRequestManager getInstance(WebserviceRequest request, Context context) {
        if (TokenRequestManager.instance == null) {
            TokenRequestManager.instance = new TokenRequestManager(request, context);
        } else {
            synchronized (TokenRequestManager.instance.pendingRequests) {
                TokenRequestManager.instance.pendingRequests.add(request);
            }
        }

        return TokenRequestManager.instance;
    }

    private AuthToken selectSession(boolean isBackground) {
        AuthToken session;

        if (isBackground) {
            session = SettingsStore.getInstance().getDefaultMarketAuthToken();
        } else {
            session = SettingsStore.getInstance().getAuthToken();
        }

        return session;
    }

    public void refreshToken(boolean refreshTokenIsInvalid) {
        requestToken(false, refreshTokenIsInvalid);
    }

    // Later callers return at once while a fetch is in flight, since getInstance has already
    // queued their requests.
    public void requestToken(boolean isBackground ,boolean refreshTokenIsInvalid) {
        synchronized (pendingRequests) {
            if (refreshing) {
                return;
            }

            refreshing = true;
        }

        AuthToken session = selectSession(isBackground);

        String username = SettingsStore.getInstance().getUsername();
        String password = SettingsStore.getInstance().getPassword();

        // Background fetches, and users without both a username and a password, log in as
        // "anonymous". forceUpdate then marks the saved token as anonymous.
        if (isBackground || username == null || username.isEmpty() || password == null || password.isEmpty()) {
            username = "anonymous";
            password = "any";
            callback.setForceUpdate(true);
        }

        // The refresh token is used only for an expired, non-anonymous session
        callback.setAnonymous(!(
                session == null ||
                        session.isAnonymous() ||
                        !session.isExpired() ||
                        refreshTokenIsInvalid));

        // showErrors is also the background flag when the token is saved, which routes it to the
        // default-market slot.
        callback.setShowErrors(isBackground);

        // For example, an expired non-anonymous session with refreshTokenIsInvalid false sets the
        // flag true and sends a refresh. A null, anonymous or unexpired session, or an invalid
        // refresh token, sends a login instead.
        if (callback.createConfig() && session != null) {
            new RefreshTokenRequest(username, password, session.getRefreshToken(), callback, context).execute();
        } else {
            new LoginTokenRequest(username, password, callback, context, isBackground).execute();
        }
    }

    private TokenResponseHandler callback = new TokenResponseHandler() {
        @Override
        public void onSuccess(String responseString, int statusCode) {
            // Cleared before the queue runs, so a re-executed request that still needs a token
            // starts a new instance instead of joining this finished one.
            synchronized (TokenRequestManager.class) {
                instance = null;
            }

            // Saves the token before the queued requests run, so their headers pick it up.
            super.onSuccess(responseString, statusCode);

            synchronized (pendingRequests) {
                Stream.of(pendingRequests).forEach(WebserviceRequest::execute);
                pendingRequests.clear();

                refreshing = false;
            }
        }

        @Override
        public void onFailure(Exception error) {
            synchronized (TokenRequestManager.class) {
                instance = null;
            }

            synchronized (pendingRequests) {
                refreshing = false;

                Stream.of(pendingRequests).forEach(request -> notifyException(error, request));
                pendingRequests.clear();
            }
        }

        private void notifyException(Exception error, WebserviceRequest request) {
            request.getCallback().onFailure(error);
        }

        @Override
        public void onErrorResponse(String responseString, int statusCode) {
            // A true flag means the failed call was a refresh, so the queue and instance are kept
            // and a login is sent. refreshToken(true) makes the next flag computation false, so a
            // LoginTokenRequest follows.
            if (createConfig()) {
                if (statusCode == 400) {
                    setAnonymous(false);
                }

                // Reset first, or the guard in requestToken would return without sending anything.
                refreshing = false;
                refreshToken(true);

            } else {
                synchronized (TokenRequestManager.class) {
                    instance = null;
                }

                synchronized (pendingRequests) {
                    refreshing = false;

                    Stream.of(pendingRequests).forEach(request -> notifyError(responseString, statusCode, request));
                    pendingRequests.clear();

                    // A 400 from a login while a user's token is stored logs the user out.
                    if (statusCode == 400 && SettingsStore.getInstance().hasAuthToken()) {
                        LogoutManager.logout(context);
                    }
                }
            }
        }

        private void notifyError(String responseString, int statusCode, WebserviceRequest request) {
            request.getCallback().onErrorResponse(responseString, statusCode);
        }
    };
}

/*
 * Drives the browser screen's WebView through three routes. loadPage opens a plain URL with
 * BrowserClient. For an SSO link, it first fetches a personal campaign URL and opens that unless
 * it has expired. openLink makes sure a valid auth token exists, requesting one through
 * LoginTokenRequest when needed. It then switches the URL to https and loads it with authorization
 * and login headers, calling the page's login script once that URL finishes. The progressBar field
 * is refreshed from the host before use, and openPage installs a back action on GlobalActivity
 * that clearCallback removes.
 */
package com.brarera.iqos.main.fragments.browser;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brarera.iqos.auth.AuthToken;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.token.LoginTokenRequest;
import com.brarera.iqos.helpers.webservices.token.TokenResponseHandler;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.presenter.BasePresenter;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class BrowserControllerImpl extends BasePresenter<BrowserHost> implements BrowserController {
    private static final String TAG = "e";
    /**
     * Shared by the chrome clients and the campaign callback. loadPage, openPage and loadWithLogin
     * each reload it from the host.
     */
    private ProgressBar progressBar;
    /**
     * Set by loadPage and handed by openPage to BrowserClient, where it selects extra element
     * hiding.
     */
    private String pageType;

    /**
     * Continuation run only after a successful token request.
     */
    private interface SuccessCallback {
        void onSuccess();
    }

    public BrowserControllerImpl(@NonNull BrowserFragment view) {
        super(view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWithLogin(Bundle args, AuthToken token, String url) {
        // The stored credentials are sent both as request headers and as arguments to the page's
        // login function.
        final String username = SettingsStore.getInstance().getUsername();
        final String password = SettingsStore.getInstance().getPassword();
        // args must be non-null, because its link entry is read directly.
        final String link = args.getString("link");
        WebView webView = getView().getWebView();
        progressBar = getView().getProgressBar();

        final HashMap<String, String> headers = new HashMap<>();
        // Token type and access token are joined with a space; for example, type Bearer and token
        // abc give "Bearer abc".
        headers.put("Authorization", token.getTokenType() + " " + token.getAccessToken());
        headers.put("login", username);
        headers.put("password", password);
        headers.put("link", link);

        FragmentActivity activity = currentActivity();

        // Without an attached activity, nothing is configured or loaded.
        if (activity != null) {
            webView.setWebViewClient(new BaseWebClient(activity) {
                @Override
                public void onPageFinished(WebView view, String loadUrl) {
                    // The login call runs only when the finished URL equals the requested one
                    // exactly, so redirects to another address and later navigations do not
                    // trigger it.
                    if (loadUrl.equals(url)) {
                        // Values are passed as escaped JavaScript string literals
                        webView.evaluateJavascript("login(" + JSONObject.quote(username) + "," + JSONObject.quote(password) + "," + JSONObject.quote(link) + ")", null);
                    }
                }
            });

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int progress) {
                    super.onProgressChanged(webView, progress);
                    progressBar.setProgress(progress);
                    // At 100 the bar is hidden; any lower value shows it again, so a new
                    // navigation brings it back.
                    progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                }
            });

            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                // Session cookies are cleared first, and the page loads only in the completion
                // callback, after the clearing is done.
                CookieManager.getInstance().removeSessionCookies(success -> {
                    loadWithCookies(webView, url, headers, success);
                });
            }
            else{
                // On older versions the page loads immediately without clearing cookies.
                CookieManager.getInstance().setAcceptCookie(true);
                webView.loadUrl(url, headers);
            }

        }
    }

    private static void loadWithCookies(WebView webView, String url, HashMap<String, String> headers, Boolean success){
        // Third-party cookies are allowed for this view before loading, so content from other
        // hosts embedded in the page can keep its cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.loadUrl(url, headers);
    }

    /**
     * Any failure or error response first leaves the screen with pressBack and then shows a popup.
     * A connection error shows the offline popup, and anything else shows the generic error. The
     * callback runs only on success.
     */
    private void authenticate(final SuccessCallback callback) {
        LoginTokenRequest tokenRequest = new LoginTokenRequest(SettingsStore.getInstance().getUsername(),
                SettingsStore.getInstance().getPassword(), new TokenResponseHandler() {

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                pressBack();

                if (e instanceof ConnectException) {
                    PopupManager.showOfflineScenarios(currentActivity());
                } else {
                    showErrorPopupFrom(currentActivity());
                }
            }

            @Override
            public void onSuccess(String response, int statusCode) {
                super.onSuccess(response, statusCode);
                callback.onSuccess();
            }

            @Override
            public void onErrorResponse(String resultString, int status) {
                super.onErrorResponse(resultString, status);
                pressBack();
                showErrorPopupFrom(currentActivity());
            }
        }, currentActivity());

        tokenRequest.execute();
    }

    private void openPage(String url) {
        WebView webView = getView().getWebView();
        progressBar = getView().getProgressBar();


        FragmentActivity activity = currentActivity();
        // The activity's back action now walks the page history first; see navigateBack.
        if(activity instanceof GlobalActivity){
            ((GlobalActivity)activity).setBackAction(this::goBackInPage);
        }

        if (activity != null) {
            // pageType, not the URL, goes to BrowserClient, where it chooses the extra hiding.
            webView.setWebViewClient(new BrowserClient<>(getView(), pageType, activity));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int progress) {
                    super.onProgressChanged(webView, progress);
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                }
            });

            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            webView.loadUrl(url);
        }
    }

    private void goBackInPage() {
        navigateBack(false);
    }

    private void navigateBack(boolean force) {
        // With force false, back first steps through the WebView history. Once there is none, it
        // removes the activity's back action and leaves the screen. The only caller, goBackInPage,
        // passes false.
        if (!force && getView().getWebView().canGoBack()) {
            getView().getWebView().goBack();
        } else {
            FragmentActivity activity = currentActivity();
            if(activity instanceof GlobalActivity){
                ((GlobalActivity)activity).setBackAction(null);
            }
            pressBack();
        }
    }

    private void resolveAndOpen(String baseUrl, Bundle args) {
        AuthToken authToken = SettingsStore.getInstance().getAuthToken();
        String url;

        if (baseUrl.startsWith("https://")) {
            url = baseUrl;
        } else if (baseUrl.startsWith("http://")) {
            url = "https://" + baseUrl.substring("http://".length());
        } else {
            url = "https://" + baseUrl;
        }

        // With a valid stored token the page loads on the UI thread. Otherwise a login runs, and
        // its success re-enters this method through openAfterAuth.
        if (authToken != null && !authToken.isExpired()) {
            runOnUi(() -> loadWithLogin(args, authToken, url));
        } else {
            authenticate(() -> openAfterAuth(url, args));
        }
    }

    // Fetches the personal campaign link and opens it unless it has expired
    private void fetchCampaign(String url) {
        // progressBar must already have been set by loadPage. The bar spins without a value until
        // the response is handled.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        com.brarera.iqos.helpers.webservices.consumer.LoginTokenRequest pushLetsFast = new com.brarera.iqos.helpers.webservices.consumer.LoginTokenRequest(url, new BaseCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                super.onSuccess(response, statusCode);

                // The expiry is read in UTC using a fixed timestamp pattern with milliseconds and
                // a literal Z.
                Locale locale = java.util.Locale.US;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", locale);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    JSONObject data = new JSONObject(response);
                    // getString throws when a key is missing, so an absent ExpiryDate or
                    // CampaignUrlPersonal ends in the catch block. An unparsable date ends there
                    // as well.
                    Date expiryDate = data.getString("ExpiryDate") == null? null: format.parse(data.getString("ExpiryDate"));

                    // The campaign opens when there is no expiry, when now is before the expiry,
                    // or when the expiry lies before the 1970 epoch. An expiry at or after the
                    // epoch that has already passed only hides the progress bar.
                    if(expiryDate == null || (new Date().before(expiryDate)) || (new Date(0).after(expiryDate))) {
                        final String campaignUrl = data.getString("CampaignUrlPersonal");

                        // An empty personal URL only stops the spinner.
                        if (campaignUrl != null && !campaignUrl.isEmpty()) {
                            runOnUi(() -> openCampaignPage(campaignUrl));
                        } else {
                            runOnUi(() -> hideProgress());
                        }
                    } else {
                        runOnUi(() -> hideProgress());
                    }

                } catch (Exception e) {
                    // Any parsing error resets the bar and shows the generic error popup on the UI
                    // thread.
                    runOnUi(() -> {
                        hideProgress();
                        showErrorPopupFrom(currentActivity());
                    });
                }
            }

            private void hideProgress() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
            }

            private void openCampaignPage(String url){
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);

                openPage(url);
            }
        }, currentActivity());

        pushLetsFast.execute();
    }

    /**
     * Both continuations re-enter resolveAndOpen, which checks the token again.
     */
    private void openAfterAuth(String url, Bundle args) {
        resolveAndOpen(url, args);
    }

    private void openAfterCheck(String url, Bundle args) {
        resolveAndOpen(url, args);
    }

    /**
     * Detaches the back action set by openPage; the fragment calls this from onDestroyView.
     */
    @Override
    public void clearCallback() {
        FragmentActivity activity = currentActivity();
        if(activity instanceof GlobalActivity){
            ((GlobalActivity)activity).setBackAction(null);
        }
    }

    @Override
    public void openLink(String url, Bundle args) {
        // A missing or expired token triggers a login first; resolveAndOpen then checks the token
        // again itself.
        if (SettingsStore.getInstance().getAuthToken() == null || SettingsStore.getInstance().getAuthToken().isExpired()) {
            authenticate(() -> openAfterCheck(url, args));
        } else {
            resolveAndOpen(url, args);
        }
    }

    @Override
    public void loadPage(String url, String title, boolean backVisible, boolean ssoLink, String pageType) {
        // Refreshed here because fetchCampaign uses the bar directly, before openPage has set it.
        progressBar = getView().getProgressBar();
        this.pageType = pageType;

        // An SSO link is not loaded itself; it is the request that returns the campaign URL to
        // open.
        if(!ssoLink) {
            openPage(url);
        } else {
            fetchCampaign(url);
        }
    }

}

/*
 * A WebViewClient for general pages that configures the host's WebView, keeps each page hidden
 * while it loads, and reshapes it once it is shown. When a page starts, it hides the view and
 * writes consent cookies for the page's host. On commit and on finish it injects scripts that hide
 * the site's header, menu, footer and similar elements, and on finish it makes the view visible
 * again. The page-type string given to the constructor selects extra hiding for help pages. Load
 * errors hide the host's progress bar, and link handling is inherited from BaseWebClient.
 */
package com.brarera.iqos.main.fragments.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brarera.iqos.helpers.preferences.SettingsStore;

import java.net.MalformedURLException;
import java.net.URL;

public class BrowserClient<T extends BrowserHost> extends BaseWebClient {

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Holds the page type passed in by the controller, not the page address. It is read only by
     * PageType.fromName in hideElements.
     */
    private String url;

    private enum PageType{
        help,
        unknown;

        /**
         * Matches the exact constant name, so only "help" selects the help case. Any other string,
         * a different case such as "Help", or null (valueOf throws) falls back to unknown.
         */
        static PageType fromName(String name){
            try {
                return PageType.valueOf(name);
            } catch (Exception ignore) {
                return PageType.unknown;
            }
        }
    }

    public BrowserClient(@NonNull T view, String url,  Context context) {
        super(context);
        this.progressBar = view.getProgressBar();
        this.webView = view.getWebView();
        this.url = url;
        // Settings are applied once at construction, so building the client already changes the
        // WebView before it is attached with setWebViewClient.
        configureSettings();
    }

    private void configureSettings() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(false);
        // Caching is turned off in both forms, so each load fetches the page from the network
        // rather than a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }

    // Hides the site's own navigation, header and footer elements inside the web view
    private void hideElements(WebView view) {
        // Each script is a separate javascript: load, so one that fails in the page does not stop
        // the ones after it. For example, a [0] lookup fails when the class is absent. The $ calls
        // need the page to provide jQuery.
        view.loadUrl("javascript: $( \".user-info\" ).hide();");
        view.loadUrl("javascript: $( \".hamburger--slider\" ).hide();");
        view.loadUrl("javascript: document.getElementsByClassName(\"primary-logo__link\")[0].style.setProperty('visibility','hidden');");
        view.loadUrl("javascript: $( \".header-logo\" ).hide();");
        view.loadUrl("javascript: $( \".header-icon-hamburger\" ).hide();");
        view.loadUrl("javascript: $( \".header-icon-profile\" ).hide();");
        view.loadUrl("javascript: $( \".header-icon-locator\" ).hide();");
        view.loadUrl("javascript: $( \".content-asset\" ).hide();");
        view.loadUrl("javascript: $( \"#health-warning\" ).hide();");
        view.loadUrl("javascript: $( \".is-header-logo\" ).hide();");
        view.loadUrl("javascript: $( \".c-main-menu-burger-icon--default\" ).hide();");
        view.loadUrl("javascript: $( \".icon-store-locator\" ).hide();");
        view.loadUrl("javascript: $( \".icon-profile\" ).hide();");
        view.loadUrl("javascript: $( \".footer\" ).hide();");
        view.loadUrl("javascript: $( \"#footer\" ).hide();");
        view.loadUrl("javascript: document.getElementsByClassName(\"tygh-footer higher-footer\")[0].style.setProperty('display','none');");

        // Extra elements are hidden only when the page type is help; unknown adds nothing.
        switch (PageType.fromName(url)) {
            case help:
                view.loadUrl("javascript: document.getElementsByClassName(\"support-article fix_margin_top design-3_0\")[0].style.setProperty('visibility','hidden');");
                view.loadUrl("javascript: $( \".header\").hide();");
                view.loadUrl("javascript: $( \"#header\" ).hide();");
                view.loadUrl("javascript: $( \".support-article\").hide();");
                view.loadUrl("javascript: $( \"#sticky-filters\").hide();");
                view.loadUrl("javascript: $( \".support-troubleshoot-title\").hide();");
                break;
        }
    }

    // Pre-sets age verification and cookie consent cookies for the page's host
    private void setCookies(String url) {
        // Cookies are enabled globally, including for file: URLs, before any value is written.
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().acceptCookie();
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setCookie(extractHost(url), "iqos_age_verified=yes;");
        CookieManager.getInstance().setCookie(extractHost(url), "iqos-age-verified=yes;");
        // The cookie name embeds the country code currently selected in SettingsStore.
        CookieManager.getInstance().setCookie(extractHost(url), "ageConfirmed_"+ SettingsStore.getInstance().getSelectedCountryIso()+"=true;");
        CookieManager.getInstance().setCookie(extractHost(url), "cookieAgreed=1;");
        CookieManager.getInstance().setCookie(extractHost(url), "cookies_accepted=1;");
        CookieManager.getInstance().setCookie(extractHost(url), "age_confirmed=1;");
    }

    /**
     * Returns the host part of the URL. When the URL cannot be parsed, the error is only printed
     * and an empty string is returned.
     */
    private String extractHost(String url) {
        String host = "";
        try {
            URL tmp = new URL(url);
            host = tmp.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return host;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Hiding runs here when the page first becomes visible, and runs again in onPageFinished.
        hideElements(view);
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        hideElements(view);
        super.onPageFinished(view, url);
        // The view was hidden in onPageStarted and is shown only after the final hiding pass, so
        // the site's own header and footer are not seen.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Pairs with onPageFinished, which shows the view again; a load that never finishes leaves
        // it gone.
        view.setVisibility(View.GONE);

        // Cookies are written at page start for the host of the URL being loaded.
        setCookies(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // A failed request, whether for the main page or a sub-resource, hides the progress bar
        // when the host supplied one.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Both overrides defer to BaseWebClient, so web links stay in the view and other schemes go to
     * external apps.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
}

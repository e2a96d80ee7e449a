/*
 * A screen fragment that hosts a WebView and a progress bar and leaves all loading to the
 * controller created in its constructor. onCreateView reads the page settings from its arguments,
 * falling back to values given through the setters. It shows an error line when offline and hides
 * the content when sign-in is required and no token is stored. It then starts either the
 * token-based link flow or a normal page load. onDestroyView releases the controller's back
 * action.
 */
package com.brarera.iqos.main.fragments.browser;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class BrowserFragment extends BaseFragment implements BrowserHost {
    private String url;
    private String title;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView errorTextView;
    private boolean backVisible;
    private boolean ssoLink;
    private String pageType;
    private boolean qureLink;
    private BrowserController controller;

    public BrowserFragment() {
        // The controller reads the WebView and progress bar back from this fragment, so it only
        // works after onCreateView has assigned them.
        this.controller = new BrowserControllerImpl(this);
        screenName = "BROWSER_WEB_VIEW";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBackVisible(boolean backVisible) {
        this.backVisible = backVisible;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Shows or hides the page and its progress bar.
     */
    public void setContentVisible(boolean visible) {
        webView.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The status line's visibility (View.VISIBLE, View.GONE...).
     */
    public void setStatus(int visibility) {
        errorTextView.setVisibility(visibility);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_browser, container, false);

        if (getArguments() != null) {
            // Argument values win over the setters; a setter value serves only as the default when
            // its key is missing. pageType and qureLink have no such default.
            url = getArguments().getString("extra.url", url);
            title = getArguments().getString("extra.title.key", title);
            backVisible = getArguments().getBoolean("extra.back.visible", backVisible);
            ssoLink = getArguments().getBoolean("is.sso.link", ssoLink);
            pageType = getArguments().getString("type");
            qureLink  = getArguments().getBoolean("is.qure.link");
        }

        webView = (WebView) view.findViewById(R.id.web_view_browser);
        errorTextView = (TextView) view.findViewById(R.id.connection_error_text_view);
        errorTextView.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.web_view_progress_bar);

        // When offline, the error line replaces the content, but a load is still started below.
        if (!ConnectivityReceiver.isConnected()) {
            errorTextView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        this.webView.getSettings().setDomStorageEnabled(true);

        // When the config requires sign-in and no token is stored, the page and bar are hidden and
        // the status line is shown (0 is View.VISIBLE). Loading still proceeds.
        if (ConfigManager.getInstance().isNestedTrue((Object) "LOGIN_SCREEN_SETTINGS", (Object) "SIGN_IN_MANDATORY")
                && !SettingsStore.getInstance().hasAuthToken()) {
            this.setContentVisible(false);
            this.setStatus(0);
        }

        // qureLink can only be true when arguments exist, so openLink always receives a non-null
        // bundle, whose link entry loadWithLogin reads. The toolbar is hidden for these links.
        if(qureLink){
            controller.openLink(url, getArguments());
            setToolbarVisible(false);
        } else {
            controller.loadPage(url, title, backVisible, ssoLink, pageType);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing first stops the activity's back action from reaching this fragment's WebView
        // after its view is gone.
        controller.clearCallback();
        super.onDestroyView();
    }
}

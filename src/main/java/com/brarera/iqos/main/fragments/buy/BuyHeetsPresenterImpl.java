/*
 * Chooses how to open the shop link from the "BUY_HEETS" config entry for the current language,
 * and drives the fragment's WebView. start either sends a "SIGN_IN" event, when there is no auth
 * token and an "sso_link" exists, or calls loadLink. loadLink shows a loading popup and uses one
 * of three keys: an in-app URL loaded in the WebView, an SSO link exchanged through
 * LoginTokenRequest before loading in-app, or a browser URL opened with an ACTION_VIEW intent. If
 * nothing usable is found, a toast is shown and goBack runs. The shared loading popup is dismissed
 * by hideLoading on load, pause or failure.
 */
package com.brarera.iqos.main.fragments.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.consumer.DeepLinkCallback;
import com.brarera.iqos.helpers.webservices.consumer.LoginTokenRequest;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.browser.BrowserClient;
import com.brarera.iqos.presenter.BasePresenter;

import java.util.Map;

public class BuyHeetsPresenterImpl extends BasePresenter<BuyHeetsView> implements BuyHeetsPresenter {

    private static final String TAG = "com.brarera.iqos.main.fragments.c.c";

    private AnimatedProgressFragment loadingDialog;

    private ProgressBar progressBar;

    public BuyHeetsPresenterImpl(BuyHeetsView view) {
        super(view);
    }

    private void loadInAppPage(String url) {
        hideLoading();

        FragmentActivity activity = currentActivity();
        if (url != null && activity != null) {
            if (!url.startsWith("http")) {
                url = "https://" + url;
            }

            getView().getWebView().setWebViewClient(new BrowserClient<>(getView(), null, activity));

            getView().getWebView().setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                    // The bar hides only at exactly 100 and shows for any lower value, so it
                    // reappears on each new navigation.
                    progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                }
            });

            getView().getWebView().loadUrl(DeepLinkCallback.buildBuyHeetsUri(url).toString());
        }
    }

    /**
     * The token request reports the campaign URL through onCampaignUrl; a null URL is dropped and
     * a non-null one is loaded in-app through runOnUi.
     */
    private void loadSsoPage(String ssoLink) {
        new LoginTokenRequest(ssoLink, new DeepLinkCallback(loadingDialog, null,
                currentActivity()) {
            private void loadPage(String url) {
                loadInAppPage(url);
            }

            @Override
            protected void onCampaignUrl(String url) {
                if (url != null) {
                    runOnUi(() -> loadPage(url));
                }
            }
        }, currentActivity()).execute();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissPopup();
        }
    }

    private void loadLink() {
        // A new popup is created only when none exists or the previous one is no longer added, so
        // repeated calls do not stack popups.
        if (loadingDialog == null || !loadingDialog.isAdded()) {
            loadingDialog = AnimatedProgressFragment.createProgress("");
            loadingDialog.showPopup(currentActivity());
        }

        Map<String, Object> featureLinks = ConfigManager.getInstance().getSettingsMapFor("BUY_HEETS");
        if (featureLinks != null) {
            Map<String, Object> languageLinks = ObjectUtils.castTo(featureLinks.get(SettingsStore.getInstance().getLanguage()), Map.class);

            if (languageLinks != null) {
                // Keys are checked in a fixed order and only the first one present is tried. If
                // "url_in_app" exists but is empty or not a string, "sso_link" and "url_in_brws"
                // are not considered and the invalid-link path runs.
                if (languageLinks.containsKey("url_in_app")) {
                    String urlInApp = ObjectUtils.castTo(languageLinks.get("url_in_app"), String.class);
                    if (urlInApp != null && !urlInApp.isEmpty()) {
                        loadInAppPage(urlInApp);
                        return;
                    }
                } else if (languageLinks.containsKey("sso_link")) {
                    String ssoLink = ObjectUtils.castTo(languageLinks.get("sso_link"), String.class);
                    if (ssoLink != null && !ssoLink.isEmpty()) {
                        loadSsoPage(ssoLink);
                        return;
                    }
                } else if (languageLinks.containsKey("url_in_brws")) {
                    String buyHeetsUrl = ObjectUtils.castTo(languageLinks.get("url_in_brws"), String.class);
                    if (buyHeetsUrl != null && !buyHeetsUrl.isEmpty()) {
                        Intent i = new Intent(Intent.ACTION_VIEW, DeepLinkCallback.buildBuyHeetsUri(buyHeetsUrl));
                        currentActivity().startActivity(i);
                        return;
                    }
                }
            }
        }

        // Reached when the config map, the language entry or the chosen value is missing, empty or
        // of another type.
        showInvalidLink();
    }

    private void showInvalidLink() {
        Toast.makeText(currentActivity(), ConfigManager.getInstance().getText("LINK_NOT_VALID"),
                Toast.LENGTH_SHORT).show();

        hideLoading();
        goBack();
    }

    @Override
    public void start() {
        // Sign-in is required only when there is no auth token and the language entry has an
        // "sso_link". The event names "BUY_HEETS" under SCREEN_AFTER_SIGN_IN, and loadLink is
        // skipped.
        if (!SettingsStore.getInstance().hasAuthToken()) {
            Map<String, Object> featureLinks = ConfigManager.getInstance().getSettingsMapFor("BUY_HEETS");
            if (featureLinks != null) {
                Map<String, Object> languageLinks = ObjectUtils.castTo(featureLinks.get(SettingsStore.getInstance().getLanguage()), Map.class);
                if (languageLinks != null && languageLinks.containsKey("sso_link")) {
                    Bundle b = new Bundle();
                    b.putString("SCREEN_AFTER_SIGN_IN", "BUY_HEETS");
                    sendEvent("SIGN_IN", null, b);
                    return;
                }
            }
        }

        loadLink();

        // The progress bar is cached only on the loadLink path, because the sign-in path returns
        // before this line.
        progressBar = getView().getProgressBar();
    }

    @Override
    public void resume() {
        // Re-registers the back action, because pause and goBack clear it.
        FragmentActivity activity = currentActivity();

        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).setBackAction((Runnable) this::goBack);
        }
    }

    @Override
    public void pause() {
        hideLoading();

        FragmentActivity activity = currentActivity();

        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).setBackAction((Runnable) null);
        }
    }

    @Override
    public void goBack() {
        // Back first walks the WebView history. Only when no history is left is the back action
        // cleared and restartApp called.
        if (getView().getWebView().canGoBack()) {
            getView().getWebView().goBack();
        } else {
            FragmentActivity activity = currentActivity();

            if (activity instanceof GlobalActivity) {
                ((GlobalActivity) activity).setBackAction((Runnable) null);
            }

            restartApp();
        }
    }
}

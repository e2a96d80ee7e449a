/*
 * Drives both terms screens by rendering terms HTML into the view's web view, choosing the title
 * from the requested key, and handling acceptance. A TermsFragment shows terms already in hand,
 * either a stored response or its arguments, together with an agree button; any other view has its
 * accepted terms fetched from the server. showTerms stores the codes and version that
 * onAgreeClicked later posts, so agreeing needs a prior render. The useNewFlow flag, read from
 * config in initialize, turns on per-key titles and filtering, hides the agree button, and leaves
 * navigation unlocked.
 */
package com.brarera.iqos.main.fragments.terms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.consumer.AcceptedTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.PostConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.TermsResponseCallback;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Map;

class TermsPresenterImpl extends BasePresenter<TermsView> implements TermsPresenter {

    /**
     * Raw terms response read from SettingsStore in initialize; on acceptance it is saved through
     * setTermsAcceptVersion.
     */
    private String locale;
    /**
     * codes and version hold what the last showTerms call rendered and are what onAgreeClicked
     * posts; version stays null until then, which blocks agreeing.
     */
    private ArrayList<String> codes;
    private Integer version;
    /**
     * Set only in onAgreeClicked; notifyAccepted skips navigation while it is null.
     */
    private AnimatedProgressFragment progressDialog;

    private boolean useNewFlow = false;

    TermsPresenterImpl(TermsView view) {
        super(view);
    }

    /**
     * Keeps each entry whose trimmed Code equals key, every entry with a Code when key is null, or
     * the single entry when key is TERMS and the array has one element; entries with a missing or
     * null Code are skipped. For [{Code:'TERMS
     * ',VersionNumber:3,Text:'a'},{Code:'PRIVACY',VersionNumber:2,Text:'b'}] and key PRIVACY the
     * result is code [PRIVACY], version 2, text [b]; with key null it keeps both entries and
     * version 2, since version holds the last match. With no match the lists are empty and version
     * is -1.
     */
    private Bundle parseTerms(String response, String key) {
        Bundle bundle = new Bundle();
        ArrayList<String> code = new ArrayList<>();
        Integer version = -1;
        ArrayList<String> text = new ArrayList<>();
        JsonArray array = new Gson().fromJson(response, JsonArray.class);
        for (JsonElement element : array) {
            JsonElement codeElement = element.getAsJsonObject().get("Code");
            if (codeElement != null && !codeElement.isJsonNull() &&
                    (codeElement.getAsString().trim().equals(key)
                            || key == null
                            || key.equals("TERMS") && array.size() == 1)
                    ) {
                code.add(codeElement.getAsString().trim());
                JsonElement versionElement = element.getAsJsonObject().get("VersionNumber");
                version = versionElement != null && !versionElement.isJsonNull() ? versionElement.getAsInt() : -1;
                JsonElement textElement = element.getAsJsonObject().get("Text");
                text.add(textElement != null && !textElement.isJsonNull() ? textElement.getAsString() : "");
            }
        }
        bundle.putStringArrayList("code", code);
        bundle.putInt("version", version);
        bundle.putStringArrayList("text", text);
        return bundle;
    }

    /**
     * Inside GlobalActivity the screen is just popped, using the base goBack so no declined event
     * is logged. Otherwise sign-in is offered when the configured bottom menu has an item linking
     * to SIGN_IN or PROFILE, or, if that menu is absent, when the SIGN_IN presence flag is set.
     * When sign-in is not offered, GlobalActivity is opened directly. A null activity does
     * nothing.
     */
    private void navigateAfterTerms(Activity activity) {
        if (activity != null) {
            if (activity instanceof GlobalActivity) {
                super.goBack();
            } else {
                boolean shouldShowSignIn = false;
                Map menuItems = ObjectUtils.castTo(ConfigManager.getInstance().getRawValue("BOTTOM_NAVIGATION_MENU"), Map.class);
                if (menuItems == null) {
                    shouldShowSignIn = ConfigManager.getInstance().isNestedTrue("BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE", "SIGN_IN");
                } else {
                    ArrayList menu = ObjectUtils.castTo(menuItems.get("ITEMS"), ArrayList.class);
                    if (menu != null) {
                        for (Object item : menu) {
                            Map itemMap = ObjectUtils.toMap(item);
                            Object sectionLink = itemMap.get("section_link");
                            if ("SIGN_IN".equals(sectionLink) || "PROFILE".equals(sectionLink)) {
                                shouldShowSignIn = true;
                                break;
                            }
                        }
                    }
                }
                if (shouldShowSignIn) {
                    // SIGN_IN is sent only when sign-in is mandatory and the pre-sign-in step is
                    // skipped; every other combination sends PRE_SIGN_IN.
                    sendSimpleEvent(ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SIGN_IN_MANDATORY")
                            && ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SHOULD_SKIP_PRE_SIGN_IN") ? "SIGN_IN" : "PRE_SIGN_IN");
                } else {
                    AnalyticsTracker.getInstance().setDefaultUserProperties();
                    activity.finish();
                    activity.startActivity(new Intent(activity, GlobalActivity.class));
                }
            }
        }
    }

    /**
     * A null bundle leaves the screen unchanged. Each text is appended after a fixed style block
     * and followed by a newline, so several texts render as one page.
     */
    private void showTerms(Bundle response, final String key, final boolean useNewFlow) {
        if (response != null) {
            codes = response.getStringArrayList("code");
            // getInt yields 0 when the bundle has no version, as with the filtered bundle built in
            // loadTerms.
            version = response.getInt("version");
            ArrayList<String> array = response.getStringArrayList("text");
            StringBuilder style = new StringBuilder();
            style.append("<style type=\"text/css\">body{color:#24272D;} ");
            style.append("a{color:#2c68a6; text-decoration:underline;}");
            style.append("table{border:1px solid #24272D;}>");
            style.append("</style>");
            if (array != null) {
                for (String item : array) {
                    style.append(item);
                    style.append("\n");
                }
            }
            // Per-key titles apply only in the new flow; the old flow, or a null, TERMS or
            // unrecognised key, uses the terms title.
            if (key == null || "TERMS".equals(key) || !useNewFlow) {
                getView().getTitleView().setTextSaveStyle(ConfigManager.getInstance().getText("TERMS_AND_CONDITIONS_TITLE"));
            } else {
                if ("PRIVACY".equals(key)) {
                    getView().getTitleView().setTextSaveStyle(ConfigManager.getInstance().getText("PRIVACY_POLICY_TITLE"));
                } else if ("COOKIES".equals(key)) {
                    getView().getTitleView().setTextSaveStyle(ConfigManager.getInstance().getText("APP_ANALYTICS_NOTICE_TITLE"));
                } else {
                    getView().getTitleView().setTextSaveStyle(ConfigManager.getInstance().getText("TERMS_AND_CONDITIONS_TITLE"));
                }
            }
            getView().getWebView().setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageCommitVisible is not called before API 23, so show the button after a delay there
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // Shows the button 700 ms after the page finishes on these older releases.
                        new Handler().postDelayed(this::delayedShowAgreeButton, (long) 700);
                    }
                }

                private void delayedShowAgreeButton() {
                    showAgreeButton();
                }

                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    super.onPageCommitVisible(view, url);
                    showAgreeButton();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                // Any link tapped in the terms opens in an external ACTION_VIEW activity, and
                // returning true keeps the web view on the terms page.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url)));
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Loaded as inline HTML with no base URL, so relative links have nothing to resolve
            // against.
            getView().getWebView().loadDataWithBaseURL(null, style.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * Shows a progress popup, requests the accepted terms, and hands the result to showTerms
     * through runOnUi.
     */
    private void loadTerms(final String key) {
        acceptActivity(activity -> {
                    AnimatedProgressFragment progressFragment = AnimatedProgressFragment.createProgress("");
                    progressFragment.show(activity);
                    new AcceptedTermsRequest(new TermsResponseCallback(progressFragment, this::goBack, activity, true) {
                        @Override
                        protected void onBundleReceived(Bundle bundle) {
                            super.onBundleReceived(bundle);
                            progressFragment.dismiss();
                            Bundle filteredBundle = new Bundle();
                            if (useNewFlow) {
                                ArrayList<String> filteredResponses = bundle.getStringArrayList("text");
                                ArrayList<String> filteredTexts = new ArrayList<>();
                                ArrayList<String> referenceCodes = bundle.getStringArrayList("code");
                                // Texts and codes are parallel lists; if either is missing or
                                // their sizes differ, nothing is kept and an empty page is shown.
                                // An entry is kept when key is null, when key is TERMS and there
                                // is exactly one code, or when its trimmed code equals key.
                                if (filteredResponses != null && referenceCodes != null && referenceCodes.size() == filteredResponses.size()) {
                                    for (int i = 0; i < referenceCodes.size(); i++) {
                                        String code = referenceCodes.get(i).trim();
                                        if (key == null || "TERMS".equals(key) && referenceCodes.size() == 1 || code.equals(key)) {
                                            filteredTexts.add(filteredResponses.get(i));
                                        }
                                    }
                                }
                                // The filtered bundle carries only text, so showTerms sets codes
                                // to null and version to 0 for this screen, which has no agree
                                // button.
                                filteredBundle.putStringArrayList("text", filteredTexts);
                                bundle = filteredBundle;
                            }
                            final Bundle finalBundle = bundle;
                            runOnUi(() -> showResult(finalBundle, key));
                        }

                        @Override
                        protected void onError() {
                        }

                        @Override
                        protected void onEmpty() {
                            // An empty response only sets the title, using the same rule as
                            // showTerms, and the web view stays blank.
                            runOnUi(() -> updateTitle(key));
                        }

                        private void updateTitle(String key) {
                            if (key == null || "TERMS".equals(key) || !useNewFlow) {
                                getView().getTitleView().setTextSaveStyle(ConfigManager.getInstance().getText("TERMS_AND_CONDITIONS_TITLE"));
                            } else {
                                if ("PRIVACY".equals(key)) {
                                    getView().getTitleView().setTextSaveStyle(ConfigManager.getInstance().getText("PRIVACY_POLICY_TITLE"));
                                } else if ("COOKIES".equals(key)) {
                                    getView().getTitleView().setTextSaveStyle(ConfigManager.getInstance().getText("APP_ANALYTICS_NOTICE_TITLE"));
                                } else {
                                    getView().getTitleView().setTextSaveStyle(ConfigManager.getInstance().getText("TERMS_AND_CONDITIONS_TITLE"));
                                }
                            }
                        }

                        private void showResult(Bundle bundle, String key) {
                            TermsPresenterImpl.this.showTerms(bundle, key, useNewFlow);
                        }

                        @Override
                        protected void saveResponse(String storeResponse) {
                            // DO NOTHING!!!
                        }
                    }, activity).execute();
                }
        );
    }

    /**
     * Called only from notifyAccepted, which has already checked that progressDialog is set.
     */
    private void proceedAfterAccept(Activity activity) {
        progressDialog.dismiss();
        navigateAfterTerms(activity);
    }

    private boolean isTermsFragment() {
        return getView() instanceof TermsFragment;
    }

    /**
     * AcceptedTermsFragment returns a null agree button and the new flow never offers one, so both
     * cases are excluded.
     */
    private void showAgreeButton() {
        if (isTermsFragment() && !useNewFlow) {
            getView().getAgreeButton().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs the accepted event, turns off the soft gate preference when an activity is present,
     * then navigates.
     */
    private void saveAcceptance() {
        Bundle bundle = new Bundle();
        bundle.putString("state", "accepted");
        AnalyticsTracker.getInstance().logEvent("TermsAndConditions", bundle);
        Activity activity = currentActivity();
        if (activity != null) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("SHOULD_SHOW_SOFT_GATE_KEY", false).apply();
        }
        notifyAccepted();
    }

    private void notifyAccepted() {
        Activity activity = currentActivity();
        // Without a current activity or a progress dialog, nothing navigates after acceptance.
        if (activity != null && progressDialog != null) {
            activity.runOnUiThread(() -> this.proceedAfterAccept(activity));
        }
    }

    /**
     * In the old flow, GlobalActivity navigation is locked so the user must agree or close; the
     * new flow leaves it unlocked and shows the toolbar. Only a TermsFragment has a toolbar to
     * change.
     */
    @Override
    public void onResume() {

        FragmentActivity activity = getView().getActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).setNavigationLocked(!useNewFlow);
        }

        if (getView() instanceof TermsFragment) {
            getView().getToolbar().setVisibility(this.useNewFlow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void initialize(Bundle bundle) {
        getView().getWebView().setBackgroundColor(Color.TRANSPARENT);
        final String key = bundle == null ? null : bundle.getString("key");

        // Only a config value equal to Boolean.TRUE enables the new flow; an absent or different
        // value keeps the old one.
        useNewFlow = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("ENABLE_NEW_T&C_FLOW"));

        if (isTermsFragment()) {
            // Stays hidden until the page renders, when showAgreeButton reveals it.
            getView().getAgreeButton().setVisibility(View.GONE);

            locale = SettingsStore.getInstance().getTermsResponse();
            // In the new flow, a stored response longer than two characters is parsed for key.
            // Otherwise the arguments bundle is used directly and must carry code, version and
            // text in the same form parseTerms produces.
            Bundle bundle_ = useNewFlow && locale != null && locale.length() > 2 ? parseTerms(locale, key) : bundle;
            showTerms(bundle_, key, useNewFlow);
        } else {
            loadTerms(key);
        }
    }

    @Override
    public void onPause() {
        FragmentActivity activity = getView().getActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).setNavigationLocked(false);
        }
    }

    @Override
    public void onCloseClicked() {
        goBack();
    }

    /**
     * Logs a declined event after going back, but only for a TermsFragment in the old flow;
     * navigateAfterTerms calls the base version to avoid that event.
     */
    @Override
    public void goBack() {
        super.goBack();
        if (!useNewFlow && isTermsFragment()) {
            Bundle bundle = new Bundle();
            bundle.putString("state", "declined");
            AnalyticsTracker.getInstance().logEvent("TermsAndConditions", bundle);
        }
    }

    @Override
    public void onAgreeClicked() {
        FragmentActivity activity = currentActivity();
        // Does nothing before showTerms has set a version or while no activity is attached.
        if (version == null || activity == null) {
            return;
        }

        progressDialog = AnimatedProgressFragment.createProgress("PROGRESS_TERMS_AND_COND_POPUP");
        progressDialog.show(activity);

        new PostConsumerTermsRequest(codes, version, new ActivityErrorCallback(progressDialog, null, activity) {
            @Override
            public void onSuccess(String response, int statusCode) {
                super.onSuccess(response, statusCode);
                // Records acceptance of the posted codes and version and clears the saved terms
                // response.
                SettingsStore.getInstance().removeDeclinedCodes(codes);
                SettingsStore.getInstance().setTermsAcceptVersion(locale);
                SettingsStore.getInstance().setAcceptedTermsVersion(version);
                SettingsStore.getInstance().setTermsAccepted(true);
                SettingsStore.getInstance().setTermsResponse((String) null);
                Activity activity = currentActivity();
                if (activity != null) {
                    // The popup is dismissed here and again in proceedAfterAccept.
                    activity.runOnUiThread(progressDialog::dismiss);
                }
                saveAcceptance();
                if (!SettingsStore.getInstance().isDeviceRegistered()) {
                    SettingsStore.getInstance().registerDevice();
                }
            }
        }, activity).execute();
    }

}

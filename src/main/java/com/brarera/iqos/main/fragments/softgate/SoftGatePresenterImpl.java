/*
 * Runs a step-by-step onboarding gate: a welcome intro, then country selection, language
 * selection, an age check, and finally terms or sign-in. The step field holds the current
 * SoftGateStep. advanceStep moves it forward and pressBack moves it back, and both call
 * transitionBetween to fade one panel out and the next one in. Country and language picks from
 * SelectorDialogFragment are written to SettingsStore and reload ConfigManager. A new country also
 * requests, downloads and loads a utility package, and resetSelections undoes the choices if any
 * part of that fails. Animations set FLAG_NOT_TOUCHABLE on the window when they start and clear it
 * when the entrance ends, and one shared loader popup covers both network requests.
 */
package com.brarera.iqos.main.fragments.softgate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.brarera.iqos.helpers.animation.AnimationBuilder;
import com.brarera.iqos.helpers.animation.Easings;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.locale.LocaleManager;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.TermsResponseCallback;
import com.brarera.iqos.helpers.webservices.media.SignMediaUrlList;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.CountrySelectorEvent;
import com.brarera.iqos.main.analytics.event.LegalAgeEvent;
import com.brarera.iqos.main.fragments.selector.LanguageItem;
import com.brarera.iqos.main.fragments.selector.SelectorDialogFragment;
import com.brarera.iqos.main.fragments.selector.SelectorListener;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SoftGatePresenterImpl extends BasePresenter<SoftGateView>
        implements SoftGatePresenter {

    private static final String TAG = "c";

    /**
     * Shared progress popup, shown before the utility package and terms requests and handed to
     * their callbacks; the isResumed/isAdded checks keep a second showPopup from running while it
     * is already up.
     */
    private AnimatedProgressFragment loader = new AnimatedProgressFragment();

    /**
     * Current flow position; start sets it to WELCOME, and restoreState may overwrite it with
     * LANGUAGE_SELECT before advancing.
     */
    private SoftGateStep step;

    /** Top margin of the welcome block. */
    private float welcomeTopMargin;
    /** Vertical offset from which the content slides into its laid out position. */
    private float welcomeTranslation = 0F;
    /** True when the flow was resumed directly at the language step. */
    private boolean startsAtLanguage = false;

    /**
     * Last selector opened; the item callbacks dismiss it before acting on the pick.
     */
    private SelectorDialogFragment selectorDialog;

    SoftGatePresenterImpl(final SoftGateView view){
        super(view);
    }

    @Override
    public void start(){
        // Gate texts are applied only when a language is already stored; otherwise they are filled
        // in later by selectLanguageCode.
        if(SettingsStore.getInstance().getLanguage() != null){
            applyGateTexts();
        }
        step = SoftGateStep.WELCOME;
    }

    @Override
    public void onLayoutMeasured(final int viewHeight){
        // Needs the measured screen height, so the intro can only start from here and not from
        // start.
        welcomeTopMargin = currentActivity().getResources().getDimensionPixelSize(R.dimen.soft_gate_welcome_top_margin);
        // Offset that starts the content centred vertically before it slides up. Example:
        // viewHeight 1920, content height 1000 and margin 60 give (920)/2 - 60 = 400 px. The
        // halving is integer division before the float subtraction, so 1921 gives 460 as well.
        welcomeTranslation = (viewHeight - getView().contentView().getHeight()) / 2 - welcomeTopMargin;
        animateWelcomeIn();
    }

    @Override
    protected void setViewEnabled(final View view, final boolean isEnabled){
        view.setEnabled(isEnabled);
        // Disabled views stay visible but drawn at 30% opacity.
        view.setAlpha(isEnabled ? 1F : 0.3F);
    }

    @Override
    public void onBackPressed(){
        // pressBack is handed to runOnActivityUi rather than called directly.
        runOnActivityUi(this::pressBack);
    }

    @Override
    public void onCancel(){
        runOnActivityUi((Runnable) null);
    }

    @Override
    public void pressBack(){
        // WELCOME and COUNTRY_SELECT leave the gate by finishing the activity; the other two steps
        // animate back one panel.
        switch (step) {
            case WELCOME:
            case COUNTRY_SELECT:
                currentActivity().finish();
                break;
            case LANGUAGE_SELECT:{
                transitionBetween(getView().languagePanel(), getView().countryPanel());
                step = SoftGateStep.COUNTRY_SELECT;
                // A previously saved country keeps the country next button usable on return;
                // without one the button is disabled until a pick is made.
                final String savedCountry = SettingsStore.getInstance().getCountryName();
                if(savedCountry != null){
                    getView().selectedCountryText().setTextSaveStyle(savedCountry);
                    setViewEnabled(getView().countryNextButton(), true);
                } else {
                    setViewEnabled(getView().countryNextButton(), false);
                }
                break;

            }
            case AGE_GATE:{
                // With a single country the back step lands on the country panel, otherwise on the
                // language panel.
                if(SettingsStore.getInstance().hasSingleCountry()){
                    transitionBetween(getView().agePanel(), getView().countryPanel());
                    step = SoftGateStep.COUNTRY_SELECT;
                } else {
                    transitionBetween(getView().agePanel(), getView().languagePanel());
                    step = SoftGateStep.LANGUAGE_SELECT;
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onAccept(){
        final FragmentActivity activity = currentActivity();
        // Offline, the flow does not advance and the offline popup is shown instead; online with
        // no activity, nothing happens and no event is tracked.
        if(ConnectivityReceiver.isConnected()){
            if(activity != null){
                AnalyticsTracker.getInstance().trackEvent(new LegalAgeEvent(true));
                advanceStep();
            }
        } else {
            PopupManager.showOfflineScenarios(activity);
        }
    }

    @Override
    public void onDecline(){
        AnalyticsTracker.getInstance().trackEvent(new LegalAgeEvent(false));
        // Declining always ends the gate, whatever step is current.
        currentActivity().finish();
    }

    @Override
    public void showCountrySelector(){
        final Activity activity = currentActivity();
        if(activity != null){
            // Block touches on the activity while the selector is open.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        if(selectorDialog != null){
            selectorDialog = null;
        }

        // The country list is rebuilt and re-sorted on every open; picks go through
        // itemClickListener to onCountryChosen.
        selectorDialog = SelectorDialogFragment.newInstance(buildCountryList(), itemClickListener, "COUNTRY_SELECTOR_HEADER_TEXT");
        selectorDialog.show(currentActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void showLanguageSelector(){
        final Activity activity = currentActivity();
        if(activity != null){
            // Block touches on the activity while the selector is open.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        if(selectorDialog != null){
            selectorDialog = null;
        }

        // Language entries come from the currently loaded settings map, so the list reflects the
        // last country's package.
        selectorDialog = SelectorDialogFragment.newInstance(buildLanguageList(), this::onLanguageChosen, "LANGUAGE_SELECTOR_HEADER_TEXT");
        selectorDialog.show(currentActivity().getSupportFragmentManager(), null);
    }

    private void onLanguageChosen(final LanguageItem item){
        if(selectorDialog != null){
            selectorDialog.dismiss();
        }

        // Only a code that differs, ignoring case, from the stored language is applied; picking
        // the current one (for example "EN" when "en" is stored) just closes the dialog.
        if(item != null){
            final String itemCode = item.getCode();

            //Check if the language is actually new.
            if(itemCode != null && !itemCode.equalsIgnoreCase(SettingsStore.getInstance().getLanguage())){
                if(item.getCode() != null){
                    selectLanguageCode(item.getCode());
                }
                getView().selectedLanguageText().setTextSaveStyle(item.getName());
            }
        }
    }

    /**
     * Held as a field so selectCurrentCountry can feed an auto-detected country through exactly
     * the same path as a user tap.
     */
    private final SelectorListener itemClickListener = this::onCountryChosen;

    private void onCountryChosen(final LanguageItem item){
        if(selectorDialog != null){
            selectorDialog.dismiss();
        }

        if(item != null){
            final String itemCode = item.getCode();

            //Check if the country is actually new.
            if(itemCode != null && !itemCode.equalsIgnoreCase(SettingsStore.getInstance().getSelectedCountryIso())){
                if(ConnectivityReceiver.isConnected()){
                    // Online: the language is cleared and config reset before selectCountry, which
                    // starts the package download; the next button is enabled straight away.
                    SettingsStore.getInstance().setLanguage(null);

                    final FragmentActivity activity = currentActivity();
                    if(activity != null){
                        ConfigManager.getInstance().reset(activity);
                    }

                    getView().selectedCountryText().setTextSaveStyle(item.getName());
                    selectCountry(item);
                    setViewEnabled(getView().countryNextButton(), true);
                }else {
                    // Offline: every pending selection is undone and the offline popup shown, so
                    // no half-applied country remains.
                    resetSelections();
                    PopupManager.showOfflineScenarios(currentActivity());
                }
            }
        }
    }

    private void resetSelections(){
        ConfigManager cm = ConfigManager.getInstance();

        // Reset the language always
        SettingsStore.getInstance().setLanguage(null);
        // This placeholder is read before the config reset; applyWelcomeTexts below writes the
        // same field again from the reset config.
        getView().selectedLanguageText().setTextSaveStyle(cm.getText("SOFT_GATE_LANGUAGE_TEXT"));
        setViewEnabled(getView().languageNextButton(), false);

        // We reset the language so texts of the country and gate screen should be reset
        final FragmentActivity activity = currentActivity();
        if(activity != null){
            cm.reset(activity);
        }

        applyWelcomeTexts();
        dispatchFragmentEvent();

        // Reset next button and country name only if are in the country selection screen
        if (step == SoftGateStep.COUNTRY_SELECT) {
            SettingsStore.getInstance().setSelectedCountryIso(null);
            getView().selectedCountryText().setTextSaveStyle(cm.getText("SOFT_GATE_COUNTRY_TEXT"));
            setViewEnabled(getView().countryNextButton(), false);
        }
    }

    /**
     * Slides the content from the vertical center of the screen up to its laid out position
     * after a short delay. This method requires the content panel height.
     */
    private void animateWelcomeIn(){
        // Waits 400 ms, then slides for 600 ms from welcomeTranslation up to zero, so
        // onLayoutMeasured must have set that value first.
        new AnimationBuilder()
                .setStartOffset(400)
                .setDuration(600)
                .translateFrom(0F, welcomeTranslation, 0)
                .translateTo(0F, 0F, 0)
                .setInterpolator(Easings.easeOutQuint())
                .setStartAction(() -> {
                    // Touch blocking begins as the content appears; it is cleared when the country
                    // panel's entrance ends.
                    revealContent();
                })
                .setEndAction(() -> {
                    finishIntro();
                })
                .start(getView().contentView());
    }

    /** Blocks touches and shows the content. */
    private void revealContent(){
        currentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getView().contentView().setVisibility(View.VISIBLE);
    }

    /** Ends the intro and moves on to the next step. */
    private void finishIntro(){
        getView().hideIntro();
        // step is WELCOME here, so this brings in the country panel.
        advanceStep();
    }

    /** Advances the flow from the current step to the next one. */
    private void advanceStep(){
        switch (step) {
            case WELCOME:
                // No panel is shown yet, so only the country entrance runs.
                transitionBetween(null, getView().countryPanel());
                step = SoftGateStep.COUNTRY_SELECT;

                final String savedCountry = SettingsStore.getInstance().getCountryName();
                if(savedCountry != null){
                    getView().selectedCountryText().setTextSaveStyle(savedCountry);
                    setViewEnabled(getView().countryNextButton(), true);
                } else {
                    setViewEnabled(getView().countryNextButton(), false);
                }

                // The detected country goes through onCountryChosen, so it only acts when it
                // differs from the stored ISO; a different one clears the language and starts the
                // package download.
                selectCurrentCountry();
                break;
            case COUNTRY_SELECT:{
                transitionBetween(getView().countryPanel(), getView().languagePanel());
                step = SoftGateStep.LANGUAGE_SELECT;
                // A saved language name restores the label and enables the language next button;
                // without one the button stays disabled until a pick.
                final String savedLanguage = SettingsStore.getInstance().getLanguageName();
                if(savedLanguage != null){
                    getView().selectedLanguageText().setTextSaveStyle(savedLanguage);
                    setViewEnabled(getView().languageNextButton(), true);
                } else {
                    setViewEnabled(getView().languageNextButton(), false);
                }
                break;
            }
            case LANGUAGE_SELECT: {
                // When the flow was resumed at the language step, the country panel is the one
                // animated out to reveal the age panel.
                transitionBetween((!startsAtLanguage) ? getView().languagePanel() : getView().countryPanel(), getView().agePanel());
                step = SoftGateStep.AGE_GATE;
                break;
            }
            case AGE_GATE:{
                // Boolean.TRUE.equals means a missing flag or any non-Boolean value counts as
                // false, which leads to the terms request.
                if(Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("LOGIN_BEFORE_T&C")) && hasSignInMenuItem()){
                    continueFromAgeGate();
                } else {
                    fetchTerms();
                }
                break;
            }
            default:
                break;
        }
    }

    private void continueFromAgeGate(){
        // Without an auth token, the flow goes to sign-in and the soft gate is marked as not to be
        // shown again. With a token, it opens the main screen from the current activity.
        if(!SettingsStore.getInstance().hasAuthToken()) {
            sendSimpleEvent("SIGN_IN");
            PreferenceManager.getDefaultSharedPreferences(currentActivity()).edit().putBoolean("SHOULD_SHOW_SOFT_GATE_KEY", false).apply();
        } else {
            acceptActivity((final FragmentActivity activity) -> launchGlobalActivity(activity));
        }
    }

    private void fetchTerms(){
        final FragmentActivity activity = currentActivity();
        // The loader is shown only if it is not already on screen, for example still up from the
        // package download.
        if(!(loader.isResumed() || loader.isAdded())){
            loader.showPopup(activity);
        }
        // Three outcomes: a bundle fades out the age panel and opens the terms; an error only
        // dismisses the loader and leaves the age panel in place; an empty answer skips the terms
        // and routes onward.
        new ConsumerTermsRequest(new TermsResponseCallback(loader, null, activity) {

            @Override
            protected void onBundleReceived(final Bundle bundle){
                super.onBundleReceived(bundle);
                // Posts to the main looper so the animation and the flag read run on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The flag is read when the bundle arrives and picks which terms event is
                    // sent.
                    final boolean isNewTermsFlow = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("ENABLE_NEW_T&C_FLOW"));
                    // The start action blocks touches for the fade-out; the end action opens the
                    // terms screen.
                    animateOut(getView().agePanel(), () ->
                            keepScreenOn(), () ->
                            onTermsAnswered(isNewTermsFlow, bundle));
                });
            }

            @Override
            protected void onError(){
                hideLoaderOnTerms();
            }

            @Override
            protected void onEmpty(){
                // No terms to accept, so the flow routes on as if they were accepted.
                proceedAfterTerms();
            }

            private void hideLoaderOnTerms(){
                runOnUi(loader::dismissPopup);
            }

            private void animateOut(final View view, final Runnable onStart, final Runnable onEnd){
                new AnimationBuilder()
                        .alpha(1F, 0F)
                        .translateFrom(0F, 0F, 0)
                        .translateTo(0F, -200F, 0)
                        .setDuration(600)
                        .setInterpolator(Easings.easeInOutCubic())
                        .setStartAction(onStart)
                        .setEndAction(onEnd)
                        .start(view);
            }

            private void keepScreenOn(){
                // Blocks touches on the window while the age panel fades out.
                runOnUi(() -> currentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
            }

            private void onTermsAnswered(final boolean isNewTermsFlow, final Bundle bundle){
                runOnUi(() -> openTermsScreen(isNewTermsFlow, bundle));
            }

            private void openTermsScreen(final boolean isNewTermsFlow, final Bundle bundle){
                //Re-enable touches.
                currentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                //Hide the age panel before opening the terms.
                getView().agePanel().clearAnimation();
                getView().agePanel().setVisibility(View.GONE);

                // The new terms flow sends TERMS_SUMMARY and the older one TERMS&COND, each
                // carrying the received bundle.
                sendEvent(isNewTermsFlow ? "TERMS_SUMMARY" : "TERMS&COND", null, bundle);
            }
        }, activity).execute();
    }

    private void proceedAfterTerms(){
        acceptActivity((final FragmentActivity a) -> routeAfterSoftGate(a));
    }

    private void routeAfterSoftGate(final FragmentActivity activity){
        if(activity != null) {
            if(hasSignInMenuItem()){
                // Sign-in is sent only when both nested flags are true; for example, mandatory
                // true with skip false sends PRE_SIGN_IN.
                final boolean isSignInNeeded = ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SIGN_IN_MANDATORY") &&
                        ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SHOULD_SKIP_PRE_SIGN_IN");
                sendSimpleEvent(isSignInNeeded ? "SIGN_IN" : "PRE_SIGN_IN");
            } else {
                // Without a sign-in menu item the main screen opens directly.
                launchGlobalActivity(activity);
            }

            // Both branches mark the gate as not to be shown again; a null activity skips routing
            // and leaves the preference untouched.
            PreferenceManager.getDefaultSharedPreferences(currentActivity()).edit().putBoolean("SHOULD_SHOW_SOFT_GATE_KEY", false).apply();
        }
    }

    /** @return true if there is a menu item with the SIGN_IN value or PROFILE value under section_link key*/
    private boolean hasSignInMenuItem(){
        boolean shouldStartWithSignIn = false;
        // Prefers the structured navigation menu; when it is absent or not a Map, the presence
        // flag decides instead.
        Map navigationMenu = ObjectUtils.castTo(ConfigManager.getInstance().getRawValue("BOTTOM_NAVIGATION_MENU"), Map.class);

        if(navigationMenu == null){
            shouldStartWithSignIn = ConfigManager.getInstance().isNestedTrue("BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE", "SIGN_IN");
        } else {
            // A menu without an ITEMS list yields false.
            ArrayList items = ObjectUtils.castTo(navigationMenu.get("ITEMS"), ArrayList.class);
            if(items != null){
                for(Object menuItemObject : items){
                    Map menuItem = ObjectUtils.toMap(menuItemObject);
                    Object sectionId = menuItem.get("section_link");
                    // The scan stops at the first item linking to SIGN_IN or PROFILE.
                    if("SIGN_IN".equals(sectionId) || "PROFILE".equals(sectionId)){
                        shouldStartWithSignIn = true;
                        break;
                    }
                }
            }
        }
        return shouldStartWithSignIn;
    }

    private static void launchGlobalActivity(final FragmentActivity activity){
        //Finish the soft gate activity and open the main screen.
        activity.finish();
        // finish only schedules the close, so the same activity can still start GlobalActivity
        // afterwards.
        activity.startActivity(new Intent(activity, GlobalActivity.class));
    }

    /** Builds the ordered list of countries offered in the country selector, sorted by name. */
    private List<LanguageItem> buildCountryList(){
        final List countries = ConfigManager.getInstance().getMetaList();
        final List<LanguageItem> countryItems = new ArrayList<>();

        // Entries that are not Maps are skipped; each Map supplies its name and country_iso_code
        // as the item's name and code.
        for(Object metaItem : countries){
            if(metaItem instanceof Map){
                final Map meta = (Map) metaItem;
                countryItems.add(new LanguageItem((String) meta.get("name"),
                        (String) meta.get("country_iso_code")));
            }
        }

        // Case-insensitive order by name, so "austria" sorts before "Belgium".
        Collections.sort(countryItems, SoftGatePresenterImpl::compareCountries);
        return countryItems;
    }

    private static int compareCountries(final LanguageItem a, final LanguageItem b){
        return a.getName().compareToIgnoreCase(b.getName());
    }

    /** Builds the ordered list of languages offered in the language selector, sorted by name. */
    private List<LanguageItem> buildLanguageList(){
        // The map is keyed by language code, and each value that is a Map becomes one entry.
        final Map<String, Object> languagesMap = ConfigManager.getInstance().getSettingsMap();

        final List<LanguageItem> languageItems = new ArrayList<>();
        for(Map.Entry<String, Object> entry : languagesMap.entrySet()){
            final Map languageConfig = ObjectUtils.castTo(entry.getValue(), Map.class);
            if(languageConfig != null){
                // The display name is the config text for the entry's "name" value; a missing name
                // becomes the lookup key "null" through String.valueOf.
                languageItems.add(new LanguageItem(ConfigManager.getInstance().getText(String.valueOf(languageConfig.get("name"))),
                        entry.getKey()));
            }
        }
        // Sorted by the translated name, ignoring case, not by code.
        Collections.sort(languageItems, SoftGatePresenterImpl::compareLanguages);

        return languageItems;
    }

    private static int compareLanguages(final LanguageItem a, final LanguageItem b){
        return a.getName().compareToIgnoreCase(b.getName());
    }

    /** Selects the country matching the network country ISO code, falling back to the device locale's country. */
    private void selectCurrentCountry(){
        final Activity activity = currentActivity();
        if(activity != null){
            final TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            String countryIso = "";
            if(telManager != null){
                // The network operator's country comes first, and the device locale is the
                // fallback when that is empty.
                countryIso = telManager.getNetworkCountryIso();
            }

            if(countryIso.isEmpty()){
                countryIso = Locale.getDefault().getCountry();
            }

            final List<LanguageItem> countryItems = buildCountryList();
            // Looks the code up through LanguageItem.equals using a probe with an empty name; with
            // no match (-1) nothing is selected.
            final int countryItemIndex = countryItems.indexOf(new LanguageItem("", countryIso));

            if(countryItemIndex != -1) {
                itemClickListener.onSelectorItemClick(countryItems.get(countryItemIndex));
            }
        }
    }

    /** Transitions from {@code from} to {@code to} with a translate+fade animation while blocking touches. */
    private void transitionBetween(final View from, final View to){
        // The entrance is wrapped so it can run either right away or after the exit animation.
        final Runnable enter = () -> animateIn(to);
        // With a current panel, it fades out while moving 200 px up over 600 ms, is hidden, and
        // only then does the entrance start, so a full step change takes about 1200 ms.
        if(from != null){
            new AnimationBuilder()
                    .alpha(1F, 0F)
                    .translateFrom(0F, 0F, 0)
                    .translateTo(0F, -200F, 0)
                    .setDuration(600)
                    .setInterpolator(Easings.easeInOutCubic())
                    .setStartAction(() -> scheduleKeepScreenOn())
                    .setEndAction(() -> scheduleHideThenRun(from, enter))
                    .start(from);
        } else {
            // With no current panel, as at the first step, only the entrance runs.
            enter.run();
        }
    }

    /** Fades {@code view} in and re-enables touches when the entrance completes. */
    private void animateIn(final View view){
        // Rises from 200 px below while fading in over 600 ms; the start shows the view and blocks
        // touches, and the end clears the block.
        new AnimationBuilder()
                .alpha(0F, 1F)
                .translateFrom(0F, 200F, 0)
                .translateTo(0F, 0F, 0)
                .setDuration(600)
                .setInterpolator(Easings.easeInOutCubic())
                .setStartAction(() -> scheduleShow(view))
                .setEndAction(() -> scheduleClearKeepScreenOn())
                .start(view);
    }

    private void scheduleKeepScreenOn(){
        // Animation callbacks reach the window through runOnUi.
        runOnUi(this::keepScreenOn);
    }

    private void keepScreenOn(){
        currentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void scheduleClearKeepScreenOn(){
        runOnUi(this::clearKeepScreenOn);
    }

    private void clearKeepScreenOn(){
        currentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void scheduleShow(final View view){
        runOnUi(() -> revealView(view));
    }

    private void revealView(final View view){
        currentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        view.setVisibility(View.VISIBLE);
    }

    private void scheduleHideThenRun(final View view, final Runnable action){
        runOnUi(() -> hideViewThenRun(view, action));
    }

    private void hideViewThenRun(final View view, final Runnable action){
        // Touches are briefly re-enabled between the exit and the entrance; the entrance's start
        // action blocks them again.
        currentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        view.clearAnimation();
        // The outgoing panel is removed from layout before the entrance starts.
        view.setVisibility(View.GONE);
        action.run();
    }


    /**
     * Stores the received country as the selected one, clears the language
     * and reloads the configuration for it.
     */
    private void selectCountry(final LanguageItem country){

        // Acts only on a country whose code differs from the stored ISO and only while an activity
        // exists.
        if(country != null && !country.getCode().equalsIgnoreCase(SettingsStore.getInstance().getSelectedCountryIso())){
            if(currentActivity() != null){
                if(SettingsStore.getInstance().getAuthToken() != null) {
                    // A stored auth token is dropped when the country changes.
                    SettingsStore.getInstance().setAuthToken(null);
                }

                SettingsStore.getInstance().setSelectedCountryIso(country.getCode());
                SettingsStore.getInstance().setLanguage(null);
                AnalyticsTracker.getInstance().trackEvent(new CountrySelectorEvent());
                ConfigManager.getInstance().loadMetaConfig();
                // Starts the download that loads the new country's settings and languages.
                fetchUtilityPackage();
            }
        }
    }

    /**
     * Sets received language code as the selected one
     *  @param code - language code
     */
    private void selectLanguageCode(final String code){
        // The same language, ignoring case, or a null code does nothing.
        if(code != null && !code.equalsIgnoreCase(SettingsStore.getInstance().getLanguage())){
            final FragmentActivity activity = currentActivity();
            if(activity != null){
                SettingsStore.getInstance().setLanguage(code);
                AnalyticsTracker.getInstance().trackEvent(new CountrySelectorEvent());
                if(SettingsStore.getInstance().getAuthToken() != null) {
                    SettingsStore.getInstance().setAuthToken(null);
                }

                // Config and locale are reloaded after the new code is stored.
                ConfigManager.getInstance().reloadConfig(activity);
                LocaleManager.getInstance().init(activity);
                if(activity instanceof GlobalActivity){
                    // Menu refresh applies only when the host is a GlobalActivity.
                    runOnUi(((GlobalActivity) activity)::refreshMenuOnUi);
                }

                // Enable the language next button unless the flow started at the language step
                if(!startsAtLanguage){
                    setViewEnabled(getView().languageNextButton(), true);
                }
                // Texts are re-read from the reloaded config.
                applyGateTexts();
            }
        }
    }

    /**
     * Fetches the utility package for the currently selected settings
     */
    private void fetchUtilityPackage(){

        // Builds the request path for the utility package zip.
        final String[] configsPath = SignMediaUrlList.getFlexibleEnvPath("utility_package_redesign.zip");
        final FragmentActivity activity = currentActivity();
        if(!(loader.isResumed() || loader.isAdded())){
            loader.showPopup(currentActivity());
        }

        // All four failure paths (request failure, error response, unparsable response, fetch or
        // load failure) reset the selections and dismiss the loader.
        new SignMediaUrlList(configsPath, new ActivityErrorCallback(loader, null, activity) {

            @Override
            public void onFailure(final Exception e){
                super.onFailure(e);
                runOnUi(this::hideLoaderOnRequestError);
            }

            @Override
            public void onSuccess(final String response, final int id){
                super.onSuccess(response, id);

                try {
                    // The response must be a JSON array whose first object has "Url". A non-array,
                    // an empty array or a missing key throws JSONException, resets the selections
                    // and dismisses the loader.
                    final String mediaUrl = ((JSONObject) JSONArrayInstrumentation.init(response).get(0)).getString("Url");

                    //Fetch the package and load its settings; reset on failure.
                    if(mediaUrl != null && (!ConfigStore.getInstance().fetch(mediaUrl) ||
                            !ConfigManager.getInstance().loadSettings())){
                        runOnUi(this::hideLoaderOnFetchFailure);
                        return;
                    }

                    final Activity act = currentActivity();
                    if(act != null){
                        // Language setup runs on the UI thread after the package is loaded.
                        act.runOnUiThread(this::finishLanguageSetup);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUi(this::hideLoaderOnParseError);
                }
            }

            private void finishLanguageSetup(){
                final Map<String, Object> languagesMap = ConfigManager.getInstance().getSettingsMap();
                // A single available language is selected automatically. For example, a map with
                // only "de" calls selectLanguageCode("de"); with zero or several languages, the
                // welcome texts are refreshed instead.
                if(languagesMap != null && languagesMap.size() == 1){
                    final String code = ObjectUtils.castTo(languagesMap.keySet().iterator().next(), String.class);
                    selectLanguageCode(code);
                }else {
                    applyWelcomeTexts();
                    dispatchFragmentEvent();
                }

                //Handle enabling or disabling the next button
                setViewEnabled(getView().languageNextButton(), false);
                setViewEnabled(getView().countryNextButton(), true);
                runOnUi(this::hideLoaderOnSetup);
            }

            @Override
            public void onErrorResponse(String response, int id){
                super.onErrorResponse(response, id);
                runOnUi(this::hideLoaderOnCancel);
            }

            private void hideLoaderOnSetup(){
                loader.dismissPopup();
            }

            private void hideLoaderOnParseError(){
                // Already on the UI thread through runOnUi in the catch block, so the loader is
                // dismissed directly.
                resetSelections();
                loader.dismissPopup();
            }

            private void hideLoaderOnRequestError(){
                resetSelections();
                runOnUi(loader::dismissPopup);
            }

            private void hideLoaderOnFetchFailure(){
                resetSelections();
                runOnUi(loader::dismissPopup);
            }

            private void hideLoaderOnCancel(){
                resetSelections();
                runOnUi(loader::dismissPopup);
            }
        }, activity).execute();
    }

    @Override
    public void restoreState(){
        final SettingsStore ss = SettingsStore.getInstance();
        //With a single country and a language already chosen, resume at the language step.
        if(ss.hasSingleCountry() && ss.getLanguage() != null){
            step = SoftGateStep.LANGUAGE_SELECT;
            startsAtLanguage = true;
        } else {
            startsAtLanguage = false;
        }

        advanceStep();
    }

    private void applyWelcomeTexts(){
        final ConfigManager cf = ConfigManager.getInstance();

        getView().welcomeTitle().setTextSaveStyle(cf.getText("WELCOME_TO"));
        getView().countryTitle().setTextSaveStyle(cf.getText("SOFT_GATE_COUNTRY_SELECTOR_TITLE"));
        getView().languageTitle().setTextSaveStyle(cf.getText("SOFT_GATE_LANGUAGE_SELECTOR_TITLE"));
        // Resets the selected language label to its placeholder text.
        getView().selectedLanguageText().setTextSaveStyle(cf.getText("SOFT_GATE_LANGUAGE_TEXT"));
        getView().languageNextButton().setTextSaveStyle(cf.getText("NEXT_TEXT"));
        getView().countryNextButton().setTextSaveStyle(cf.getText("NEXT_TEXT"));
    }

    private void applyGateTexts(){
        final ConfigManager cf = ConfigManager.getInstance();

        getView().bottomText().setTextSaveStyle(cf.getText("SOFT_GATE_BOTTOM_TEXT"));
        getView().descriptionText().setTextSaveStyle(cf.getText("SOFT_GATE_DESCRIPTION_TEXT"));
        getView().acceptButton().setTextSaveStyle(cf.getText("SOFT_GATE_ACCEPT_BUTTON_TEXT"));
        getView().declineButton().setTextSaveStyle(cf.getText("SOFT_GATE_DECLINE_BUTTON_TEXT"));
        dispatchFragmentEvent();
        // Welcome and selector texts are refreshed after the age gate texts.
        runOnUi(this::applyWelcomeTexts);
    }

    @Override
    public void onNext(){
        // The same forward step that finishIntro and onAccept use.
        advanceStep();
    }
}

/*
 * Fills a list screen with either countries from the meta config or languages from the settings
 * map, records the tapped row, and applies it only when close() is called. A language choice
 * stores the new language, sends a profile update when a token exists, reloads the config and, 700
 * ms later, hides the progress dialog and leaves the screen. A country choice clears the token and
 * language, stores the country, reloads the meta config and fetches a utility package; if the
 * resulting settings hold exactly one language, the language step runs for it. The handler and
 * hideTask fields carry the pending hide across pause() and resume(), and a non-null hideTask
 * blocks a second language switch until it has run.
 */
package com.brarera.iqos.main.fragments.selector;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.locale.LocaleManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerProfileUpdateRequest;
import com.brarera.iqos.helpers.webservices.media.SignMediaUrlList;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.CountrySelectorEvent;
import com.brarera.iqos.api.model.ConsumerLoginSummary;
import com.brarera.iqos.auth.AuthToken;
import com.brarera.iqos.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one list screen that picks either a country or a language, chosen by the "key"
 * argument that the config row hands over ("COUNTRY" for the country list). A tap only records
 * the item, and the choice takes effect in close().
 */
public class SelectorPresenterImpl extends BasePresenter<SelectorView> implements SelectorPresenter {

    /**
     * Set only by selectItem; if no row was tapped it stays null and close() changes nothing.
     */
    private LanguageItem selectedItem = null;
    /**
     * Fixed by load(); close() reads it to choose between switchItem and applySelection, so load
     * must run before close.
     */
    private boolean isCountry = false;
    /**
     * Created on the first language change on the calling thread's looper and reused for both the
     * 700 ms and the 200 ms posts.
     */
    private Handler handler = null;
    /**
     * Non-null from the moment a hide is scheduled until dismissLoading runs; while set,
     * changeLocale locks the list but does nothing else.
     */
    private Runnable hideTask = null;
    /**
     * Stays null until the first close(), so switchItem depends on close() having built it.
     */
    AnimatedProgressFragment loadingDialog;

    public SelectorPresenterImpl(SelectorView view) {
        super(view);
        loadingDialog = null;
    }

    private static int compareByName(LanguageItem d1, LanguageItem d2) {
        return d1.getName().compareToIgnoreCase(d2.getName());
    }
    /**
     * Only Map elements are used; any other element is skipped. Each map's "name" becomes the
     * label and "country_iso_code" the code that switchItem later stores. Names "b" and "A" come
     * out as A, b because the sort ignores case.
     */
    private List<LanguageItem> buildItemsFromList(List items) {
        List<LanguageItem> res=new ArrayList<>();
        Map record ;
        for(Object item: items){
            if(item instanceof Map){
                record = (Map)item;
                res.add(new LanguageItem((String) record.get("name"),(String) record.get("country_iso_code")));
            }
        }
        Collections.sort(res, (d1, d2) -> compareItems(d1, d2));
        return res;
    }

    /**
     * Keys become the language codes; each value must cast to a Map whose "name" is a text key
     * resolved through ConfigManager.getText. Entries where castTo gives null are skipped, and
     * String.valueOf turns a missing name into the text "null" before lookup.
     */
    private List<LanguageItem> buildItemsFromMap(Map<String,Object> map) {
        List<LanguageItem> res=new ArrayList<>();
        for(Map.Entry<String, Object> entry: map.entrySet()) {
            Map params = ObjectUtils.castTo(entry.getValue(), Map.class);
            if(params!=null){
                res.add(new LanguageItem(ConfigManager.getInstance().getText(String.valueOf(params.get("name"))),entry.getKey()));
            }
        }
        Collections.sort(res, (d1, d2) -> compareByName(d1, d2));
        return res;
    }
    /**
     * changeLocale runs before the config reset; with no activity the locale still changes but the
     * reset is skipped.
     */
    private void applySelection(LanguageItem selected){
        if(selected!=null){
            FragmentActivity activity = currentActivity();
            changeLocale(selected.getCode());
            if (activity != null) {
                ConfigManager.getInstance().reset(activity);
            }
        }
    }

    private void changeLocale(String locale) {
        // Null, or the stored language compared ignoring case ("EN" against "en"), ends here with
        // no effect.
        if (locale != null && ! locale.equalsIgnoreCase(SettingsStore.getInstance().getLanguage())) {
            // The list is locked before the activity check, so with no activity it stays locked
            // and nothing else happens.
            lockSelector();
            FragmentActivity activity = currentActivity();
            if (activity != null) {
                if (handler == null) {
                    handler = new Handler();
                }
                if (hideTask == null) {
                    // The isAdded check keeps the same dialog fragment from being shown twice.
                    if (loadingDialog != null && !loadingDialog.isAdded()) {
                        loadingDialog.show(activity);
                    }
                    SettingsStore.getInstance().setLanguage(locale);
                    if (SettingsStore.getInstance().hasAuthToken()) {

                        ConsumerLoginSummary consumerInfo = new ConsumerLoginSummary();
                        // The profile stores the code in upper case, so "fr" is sent as "FR".
                        consumerInfo.setDefaultLocaleCode(locale.toUpperCase());

                        new ConsumerProfileUpdateRequest(new BaseCallback() {
                            @Override
                            public void onSuccess(String response, int statusCode) {
                                super.onSuccess(response, statusCode);
                            }
                        }, currentActivity(), consumerInfo).execute();
                    }
                    AnalyticsTracker.getInstance().trackEvent(new CountrySelectorEvent());
                    final AuthToken authToken = SettingsStore.getInstance().getAuthToken();
                    // Only an anonymous token is dropped; a named one is kept.
                    if (authToken != null && authToken.isAnonymous()) {
                        SettingsStore.getInstance().setAuthToken(null);
                    }
                    ConfigManager.getInstance().reloadConfig(activity);
                    hideTask= () -> dismissLoading();
                    // Posted, so dismissLoading runs at least 700 ms later, after the locale init,
                    // fragment event and menu refresh below.
                    handler.postDelayed(hideTask,700);
                    LocaleManager.getInstance().init(activity);
                    dispatchFragmentEvent();
                    if (activity instanceof GlobalActivity) {
                        runOnUi(((GlobalActivity) activity)::refreshMenuOnUi);
                    }
                }
            }
        }
    }
    private static int compareItems(LanguageItem d1, LanguageItem d2) {
        return d1.getName().compareToIgnoreCase(d2.getName());
    }

    private void switchItem(LanguageItem mSelection) {
        if(mSelection!=null){
            // The same country, compared ignoring case, does nothing.
            if(! mSelection.getCode().equalsIgnoreCase(SettingsStore.getInstance().getSelectedCountryIso())) {
                lockSelector();
                if (currentActivity() != null) {
                    // loadingDialog is only non-null here because close() built it before calling
                    // this method.
                    loadingDialog.show(currentActivity());
                    if (SettingsStore.getInstance().getAuthToken() != null)
                        SettingsStore.getInstance().setAuthToken(null);
                    SettingsStore.getInstance().setSelectedCountryIso(mSelection.getCode());
                    // Clearing the language makes the later changeLocale call pass its equality
                    // check, since equalsIgnoreCase(null) is false.
                    SettingsStore.getInstance().setLanguage(null);
                    AnalyticsTracker.getInstance().trackEvent(new CountrySelectorEvent());
                    ConfigManager.getInstance().loadMetaConfig();
                    downloadUtilityPackage();
                }
            }
        }

    }
    /**
     * Disabling the list stops further taps from changing the selection mid-switch; this class
     * never enables it again, and the screen is left through pressBack.
     */
    private void lockSelector() {
        getView().getListView().setClickable(false);
        getView().getListView().setFocusable(false);
        getView().getListView().setEnabled(false);
    }
    private void downloadUtilityPackage() {
        final String[] paths = SignMediaUrlList.getFlexibleEnvPath("utility_package_redesign.zip");
        final FragmentActivity activity = currentActivity();
        new SignMediaUrlList(paths, new ActivityErrorCallback(loadingDialog, null, activity) {
            @Override
            public void onSuccess(String response, int statusCode) {
                super.onSuccess(response, statusCode);
                try {
                    // The response is parsed as a JSON array and its first object read; an empty
                    // array or a missing "Url" throws JSONException and takes the catch path.
                    JSONObject item = (JSONObject) JSONArrayInstrumentation.init(response).get(0);
                    final String url = item.getString("Url");
                    if (url != null) {
                        if (ConfigStore.getInstance().fetch(url)) {
                            // Settings are reloaded only when the fetch reports success; otherwise
                            // the older settings map is checked below.
                            ConfigManager.getInstance().loadSettings();
                        }
                    }
                    final Activity activity = currentActivity();
                    if (activity != null) {
                        // Runs on the UI thread because the next step shows and dismisses dialogs
                        // and touches views.
                        activity.runOnUiThread(() -> applyStoredLocale());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    final Activity current = currentActivity();
                    if (current != null) {
                        current.runOnUiThread(() -> {
                            if(loadingDialog!=null) loadingDialog.dismiss();
                            pressBack();
                        });
                    }
                }
            }
            // A map with exactly one key, such as {"de": ...}, calls changeLocale("de"), which
            // proceeds because the language was cleared; zero or several keys dismiss the dialog
            // and go back with the language still null.
            private void applyStoredLocale() {
                final Map<String, Object> settings = ConfigManager.getInstance().getSettingsMap();
                if (settings != null && settings.size() == 1) {
                    final String locale = ObjectUtils.castTo(settings.keySet().iterator().next(), String.class);
                    changeLocale(locale);
                } else {
                    if(loadingDialog!=null) loadingDialog.dismiss();
                    pressBack();
                }
            }
            @Override
            public void onErrorResponse(String response, int errorCode) {
                super.onErrorResponse(response, errorCode);
                // The country stored by switchItem is reset to null, not to its earlier value; the
                // same happens on failure below.
                SettingsStore.getInstance().setSelectedCountryIso(null);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                SettingsStore.getInstance().setSelectedCountryIso(null);
            }


        },(FragmentActivity) activity).execute();
    }
    /**
     * Runs from the handler; clearing hideTask last lets a later changeLocale schedule a new hide.
     */
    private void dismissLoading(){
        if(loadingDialog!=null)  loadingDialog.dismiss();
        pressBack();
        hideTask=null;
    }

    @Override
    public void close() {
        if (loadingDialog == null) {
            // Built once with empty text; setCancelable(false) keeps the user from dismissing it
            // while the switch runs.
            loadingDialog = AnimatedProgressFragment.createProgress("");
            loadingDialog.setCancelable(false);
        }
        if(isCountry)
            switchItem(selectedItem);
        else
            applySelection(selectedItem);
    }

    @Override
    public void resume() {
        if(handler!=null){
            // pause() removed the pending hide, so it is posted again after 200 ms. The field is
            // kept so a later pause can remove it again; dismissLoading clears it.
            if(hideTask!=null) handler.postDelayed(hideTask,200);
        }
    }
    @Override
    public void selectItem(int pos) {
        // Only records the row; nothing is applied until close().
        selectedItem = getView().getLanguageItem(pos);
    }

    @Override
    public void pause() {
        if(handler!=null){
            // Removing the pending hide keeps the dismiss and pressBack from running while paused;
            // hideTask stays set so resume() can post it again.
            if(hideTask!=null) handler.removeCallbacks(hideTask);
        }
    }

    @Override
    public void load() {
        SelectorView view = getView();
        final ConfigurableTextView tv = view.getTitleView();
        final Bundle bundle = view.getArguments();
        // Without arguments, or without the COUNTRY key, the screen lists languages.
        isCountry=bundle!=null && "COUNTRY".equals(bundle.getString("key"));
        String title;
        if(isCountry) {
            view.showItems(buildItemsFromList(ConfigManager.getInstance().getMetaList()));
            title="COUNTRY_SELECTOR_HEADER";
        }
        else {
            view.showItems(buildItemsFromMap(ConfigManager.getInstance().getSettingsMap()));
            title="LANGUAGE_SELECTOR_HEADER";
        }
        // The header key chosen above is handed to setControl.
        tv.setControl(title);
    }

    @Override
    public void goBack() {
        // Leaves without applying selectedItem.
        pressBack();
    }
}

/*
 * Drives the terms-summary screen. It builds consent items from the TERMS_SUMMARY configuration
 * and renders one checkbox per item into the view's container. The next button stays enabled only
 * while every mandatory item is checked. loadTerms also checks that the keys named in clickable
 * text appear in the stored terms response. submitTerms sends the accepted codes with the latest
 * terms version, and its success callback updates the stored acceptance state. That callback leads
 * through saveAcceptance and scheduleUiUpdate to onTermsAccepted and navigateNext on the UI
 * thread.
 */
package com.brarera.iqos.main.fragments.termssummary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.JsonHelper;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.consent.ConsentManager;
import com.brarera.iqos.helpers.consent.ConsentManager.ConsentItem;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.consumer.PostConsumerTermsRequest;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.obdefen.support.configurable.views.TermsAndConditionsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Instrumented
public class TermsSummaryPresenter extends BasePresenter<TermsSummaryView> implements TermsSummaryActions {
    private final String TAG = TermsSummaryPresenter.class.getSimpleName();
    
    /**
     * Trimmed keys from each item's clickable-text entries. Every loadTerms call resets this list,
     * and it is filled only while items are being built.
     */
    private ArrayList<String> requiredKeys;
    /**
     * Stays null unless TERMS_CHECKBOX_CONSENT_TO_ALL_ENABLED is set, so every use checks it
     * first.
     */
    private TermsAndConditionsView consentAllCheckbox;
    /**
     * Created in submitTerms just before the request; scheduleUiUpdate does nothing while it is
     * null.
     */
    private AnimatedProgressFragment progressDialog;

    /**
     * loadTerms builds these only while the list is empty, so later calls reuse the same items and
     * their checked state.
     */
    private ArrayList<ConsentItem> checkboxItems = new ArrayList<>();
    private ArrayList<TermsAndConditionsView> checkboxViews = new ArrayList<>();
    /**
     * Starts as true and is replaced by the ARGS_BACK_BTN_VISIBLE argument; updateBackButton locks
     * navigation when it is false.
     */
    private boolean backButtonVisible = true;


    public TermsSummaryPresenter(TermsSummaryView view) {
        super(view);
    }

    private void navigateNext(Activity activity) {
        if (activity != null) {
            // Inside GlobalActivity the screen just goes back. Otherwise the code chooses between
            // starting GlobalActivity and entering the sign-in flow.
            if (activity instanceof GlobalActivity) {
                pressBack();
            } else {
                boolean shouldOpenSignIn = false;
                Map<Object, Object> bottomNavigationMenu = ObjectUtils.castTo(ConfigManager.getInstance().getRawValue("BOTTOM_NAVIGATION_MENU" ), Map.class);
                // With no bottom-navigation map, the nested SIGN_IN presence flag decides. With a
                // map, any item whose section_link is SIGN_IN or PROFILE counts as a sign-in
                // entry; for example, items [HOME, PROFILE] set it true.
                if (bottomNavigationMenu == null) {
                    shouldOpenSignIn = ConfigManager.getInstance().isNestedTrue("BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE", "SIGN_IN");
                } else {
                    ArrayList<Object> bottomItems = ObjectUtils.castTo(bottomNavigationMenu.get("ITEMS"), ArrayList.class);
                    if (bottomItems != null) {
                        for (Object o : bottomItems) {
                            Map<String, Object> itemMap = ObjectUtils.toMap(o);
                            Object itemType = itemMap.get("section_link");
                            if (("SIGN_IN".equals(itemType) || "PROFILE".equals(itemType))) {
                                shouldOpenSignIn = true;
                                break;
                            }
                        }
                    }
                }
                // Starts GlobalActivity when there is no sign-in entry or an auth token is already
                // stored. Otherwise it sends a sign-in event: SIGN_IN only when sign-in is both
                // mandatory and set to skip pre-sign-in, and PRE_SIGN_IN in every other case.
                if (!shouldOpenSignIn || SettingsStore.getInstance().hasAuthToken()) {
                    activity.finish();
                    activity.startActivity(new Intent(activity, GlobalActivity.class));
                } else {
                    boolean shouldSkipPreSignIn = ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SIGN_IN_MANDATORY") && ConfigManager.getInstance().isNestedTrue("LOGIN_SCREEN_SETTINGS", "SHOULD_SKIP_PRE_SIGN_IN");
                    sendSimpleEvent(shouldSkipPreSignIn ? "SIGN_IN" : "PRE_SIGN_IN");
                }
            }
        }
    }

    private void onConsentAllChanged(View clickedView) {
        // Copies the consent-all state onto every checkbox view, then recomputes the analytics
        // flags and the next button from the consent items.
        for(TermsAndConditionsView v : checkboxViews) {
            v.setChecked(consentAllCheckbox.isChecked());
        }
        refreshState();
    }

    private void onTermsAccepted(Activity activity) {
        // Runs on the UI thread through scheduleUiUpdate; the popup is dismissed before
        // navigating.
        progressDialog.dismissPopup();
        navigateNext(activity);
    }

    //region consent checkbox events
    private void onCheckboxClicked(View clickedView) {
        // Keeps the consent-all box in step with the items: it is checked only when every item,
        // mandatory or optional, is checked.
        if (consentAllCheckbox != null) {
            consentAllCheckbox.setChecked(allChecked());
        }
    }

    /**
     * Called through the toggle listener and after consent-all changes. It pushes the items to the
     * analytics flags, then enables next only when every mandatory item is checked.
     */
    private void refreshState() {
        ConsentManager.getInstance().updateAnalyticsFlags(checkboxItems);
        setViewEnabled(getView().getNextButton(), allRequiredChecked());
    }
    //endregion

    private void saveAcceptance() {
        Bundle b = new Bundle();
        b.putString("state", "accepted");
        AnalyticsTracker.getInstance().logEvent("TermsAndConditions", b);
        // Stores false under SHOULD_SHOW_SOFT_GATE_KEY in the default shared preferences before
        // the screen change is scheduled.
        PreferenceManager.getDefaultSharedPreferences(currentActivity()).edit().putBoolean("SHOULD_SHOW_SOFT_GATE_KEY", false).apply();
        scheduleUiUpdate();
    }

    private void scheduleUiUpdate() {
        // Schedule move to other screen.
        Activity activity = currentActivity();
        // The activity is captured here and passed on, so onTermsAccepted navigates from the
        // activity that was current when this was scheduled.
        if (activity != null && progressDialog != null) {
            activity.runOnUiThread(() -> onTermsAccepted(activity));
        }
    }

    private boolean allRequiredChecked() {
        // Stays true for an empty list, so with no configured items the next button is enabled.
        boolean result = true;
        for(ConsentItem item : checkboxItems) {
            if (item.isMandatory() && !item.isChecked()) {
                result = false;
                break;
            }
        }
        return result;
    }

    private boolean allChecked() {
        // Also true when there are no items; unlike allRequiredChecked, optional items count too.
        boolean result = true;
        for(ConsentItem item : checkboxItems) {
            if (!item.isChecked()) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void closeScreen() {
        currentActivity().finish();
    }

    @Override
    public void submitTerms() {
        // Does nothing unless every mandatory item is checked, which matches the next button's
        // enabled state.
        if (allRequiredChecked()) {
            final FragmentActivity uiContext = currentActivity();
            String termsResponse = SettingsStore.getInstance().getTermsResponse();
            Gson gson = new Gson();
            // The stored response is parsed as a JSON array of term objects. When it is missing or
            // no activity is attached, no request is sent and only the analytics flags are
            // refreshed.
            final JsonArray input = gson.fromJson(termsResponse, JsonArray.class);

            final JsonArray termsToAccept = new JsonArray();
            final ArrayList<String> declinedCodes = new ArrayList<>();
            Map<String, Integer> consentsCounts = new HashMap<>();
            Map<String, Integer> acceptedConsentsCounts = new HashMap<>();
            if (input != null && uiContext != null) {
                final ArrayList<String> acceptedCodes = new ArrayList<>();

                // count the consents of each group and how many of them are accepted
                for(ConsentItem item : checkboxItems) {
                    if (item.getGroupKey() != null) {
                        Integer count = consentsCounts.get(item.getGroupKey());
                        consentsCounts.put(item.getGroupKey(), count != null ? count + 1 : 1);
                        if (item.isChecked()) {
                            Integer acceptedCount = acceptedConsentsCounts.get(item.getGroupKey());
                            acceptedConsentsCounts.put(item.getGroupKey(), acceptedCount != null ? acceptedCount + 1 : 1);
                        }
                    }
                    // All of an item's keys go to the accepted list or the declined list together,
                    // following its checked state.
                    if (item.isChecked()) {
                        acceptedCodes.addAll(item.getKeys());
                    } else {
                        declinedCodes.addAll(item.getKeys());
                    }
                }

                // Drops any group key that is also an item's own key. Each remaining group gets a
                // device flag that is true only when all of its items are checked. For example, a
                // group of 3 with 3 checked gives true and 2 checked gives false; with none
                // checked the group has no accepted entry, which also gives false.
                if (consentsCounts.size() > 0) {
                    for(ConsentItem item : checkboxItems) {
                        if (item.getKey() != null) {
                            consentsCounts.remove(item.getKey());
                            acceptedConsentsCounts.remove(item.getKey());
                        }
                    }
                    for(Map.Entry<String, Integer> entry : consentsCounts.entrySet()) {
                        DeviceManager.getInstance().setFlag(entry.getKey(), acceptedConsentsCounts.containsKey(entry.getKey()) && entry.getValue().equals(acceptedConsentsCounts.get(entry.getKey())));
                    }
                }

                // Computed from the stored response, which the success callback clears later.
                final int latestVersion = SettingsStore.getInstance().getLatestVersionNumber(input);

                // Keeps only term objects whose trimmed Code was accepted; on success these are
                // stored as the accepted-terms JSON.
                for (JsonElement e : input) {
                    if (e.isJsonObject()) {
                        JsonElement code = e.getAsJsonObject().get("Code");
                        if (code != null && !code.isJsonNull() && acceptedCodes.contains(code.getAsString().trim())) {
                            termsToAccept.add(e);
                        }
                    }
                }
                progressDialog = AnimatedProgressFragment.createProgress("PROGRESS_TERMS_AND_COND_POPUP");
                progressDialog.showPopup(uiContext);
                // The request carries the accepted codes and the latest version; the error
                // callback receives the progress popup and the activity.
                new PostConsumerTermsRequest(acceptedCodes, latestVersion, new ActivityErrorCallback(progressDialog, null, uiContext) {
                    @Override
                    public void onSuccess(String data, int statusCode) {
                        super.onSuccess(data, statusCode);
                        // Accepted codes leave the stored declined list before this round's
                        // declined codes are added, so a code accepted now is no longer marked
                        // declined.
                        SettingsStore.getInstance().removeDeclinedCodes(acceptedCodes);
                        SettingsStore.getInstance().setTermsAcceptVersion(termsToAccept.toString());
                        SettingsStore.getInstance().setAcceptedTermsVersion(latestVersion);
                        if (!declinedCodes.isEmpty()) {
                            SettingsStore.getInstance().addDeclinedCodes(declinedCodes);
                        }
                        SettingsStore.getInstance().setTermsAccepted(true);
                        // Clearing the response means a later loadTerms finds no stored codes to
                        // match.
                        SettingsStore.getInstance().setTermsResponse(null);
                        Activity activity = currentActivity();
                        if (activity != null) {
                            activity.runOnUiThread(progressDialog::dismissPopup);
                        }
                        // saveAcceptance leads to onTermsAccepted, which navigates away from this
                        // screen.
                        saveAcceptance();
                        if (!SettingsStore.getInstance().isDeviceRegistered()) {
                            SettingsStore.getInstance().registerDevice();
                        }
                    }
                }, uiContext).execute();
            }

            // Runs whether or not a request was sent.
            ConsentManager.getInstance().updateAnalyticsFlags(checkboxItems);
        }
    }

    @Override
    public void loadTerms() {
        // Without arguments, backButtonVisible keeps its current value.
        Bundle b = getView().getArguments();
        if (b != null) {
            backButtonVisible = b.getBoolean("ARGS_BACK_BTN_VISIBLE", true);
        }

        requiredKeys = new ArrayList<>();
        // Items are built only once; later calls just create new views for the existing items.
        if (checkboxItems == null || checkboxItems.size() == 0) {
            Map<String, Object> section = ConfigManager.getInstance().getSectionMap("TERMS_SUMMARY");
            if (section == null) {
                section = ConfigManager.getInstance().getPopupSection("TERMS_SUMMARY");
            }
            if (section != null) {
                ArrayList<LinkedTreeMap> list = (ArrayList<LinkedTreeMap>) section.get("CHECKBOXES");
                if (list != null) {
                    for (LinkedTreeMap rawItem : list) {
                        LinkedTreeMap map = new LinkedTreeMap();
                        // Each raw entry is copied, then the shared CHECKBOXES_SETTINGS are merged
                        // over it, so a key present in both takes the shared value.
                        map.putAll(rawItem);

                        Map<String, Object> sectionObj = ConfigManager.getInstance().getPopupSection("TERMS_SUMMARY");
                        if (sectionObj != null) {
                            sectionObj = (Map<String, Object>) sectionObj.get("CHECKBOXES_SETTINGS");
                            if (sectionObj != null) {
                                map.putAll(sectionObj);
                            }
                        }
                        // A JSON round trip turns the merged map into a ConsentItem. The map
                        // itself is kept as the item's source for the checkbox text.
                        ConsentItem item = JsonHelper.fromJson(JsonHelper.toJson(map), ConsentItem.class);
                        if (item != null) {
                            item.setSourceMap(map);
                            if (item.getClickableText() != null) {
                                for(LinkedTreeMap itemMap : item.getClickableText()) {
                                    String key = (String)itemMap.get("key");
                                    if (key != null) {
                                        requiredKeys.add(key.trim());
                                    }
                                }
                            }
                            checkboxItems.add(item);
                        }
                    }
                }
            }

            String termsResponse = SettingsStore.getInstance().getTermsResponse();
            Gson gson = new Gson();
            JsonArray input = gson.fromJson(termsResponse, JsonArray.class);
            ArrayList<String> acceptedTerms = new ArrayList<>();
            // Each element must be a JSON object, because Gson's getAsJsonObject throws
            // IllegalStateException otherwise.
            for (JsonElement e : input != null ? input : new JsonArray()) {
                JsonObject jo = e.getAsJsonObject();
                JsonElement code = jo.get("Code");
                // A single-element response, or a missing or null Code, maps to TERMS. For
                // example, one term coded TOU gives [TERMS], while terms coded A and B give [A,
                // B].
                String key = (code != null && !code.isJsonNull() && input.size() != 1) ? code.getAsString().trim() : "TERMS";
                acceptedTerms.add(key);
            }

            // If any clickable-text key is missing from those codes, a popup is shown whose
            // callback finishes the activity.
            if (requiredKeys.size() > 0 && requiredKeys.get(0) != null && !acceptedTerms.containsAll(requiredKeys)) {
                PopupManager.showPopup(currentActivity(), "TERMS_NOT_LOAD_POPUP", "", this::closeScreen);
            }

        }

        boolean iframeEnabled = ConfigManager.getInstance().isNestedTrue("TERMS_SUMMARY", "TERMS_IFRAME_ENABLED");
        ViewGroup checkBoxContainer = (ViewGroup)getView().getCheckboxContainer();
        // One checkbox view per item, added in item order. Clicks resync the consent-all box, and
        // checked changes go through the consent manager's toggle listener with refreshState as
        // its callback.
        for(ConsentItem item : checkboxItems) {
            TermsAndConditionsView checkbox = new TermsAndConditionsView(currentActivity());
            LinkedTreeMap m = item.getSourceMap();

            checkbox.setTextMap(m);
            checkbox.setChecked(item.isChecked());
            checkbox.setOnClickListener(this::onCheckboxClicked);
            checkbox.setOnCheckedChangeListener(ConsentManager.getInstance().new ToggleListener(item, this::refreshState));
            if (iframeEnabled) {
                ConsentManager.applyClickableText(checkbox, m);
            }
            checkboxViews.add(checkbox);
            checkBoxContainer.addView(checkbox);
        }

        // The consent-all box is added after all the item boxes.
        if (ConfigManager.getInstance().isNestedTrue("TERMS_SUMMARY", "TERMS_CHECKBOX_CONSENT_TO_ALL_ENABLED")) {
            consentAllCheckbox = new TermsAndConditionsView(currentActivity());
            Map<String, Object> m = (Map<String, Object>)ConfigManager.getInstance().getPopupSection("TERMS_SUMMARY").get("CHECKBOX_CONSENT_ALL");
            consentAllCheckbox.setTextMap(m);
            consentAllCheckbox.setChecked(false);
            consentAllCheckbox.setOnClickListener(this::onConsentAllChanged);
            checkBoxContainer.addView(consentAllCheckbox);
        }

        // Same rule as refreshState but without the analytics update; a disabled next button is
        // drawn at 30% opacity.
        getView().getNextButton().setEnabled(allRequiredChecked());
        getView().getNextButton().setAlpha(allRequiredChecked() ? 1.0f : 0.3f);

        String description = ConfigManager.getInstance().getText("APP_TERMS_OF_USE_DESCRIPTION");
        // Hides the description when the configured text is missing or empty.
        if (description == null || description.isEmpty()) {
            getView().getTermsDescription().setVisibility(View.GONE);
        }

        // Sets the consent-all box from the items' current states, replacing the unchecked value
        // set above.
        if (consentAllCheckbox != null) {
            consentAllCheckbox.setChecked(allChecked());
        }
    }

    @Override
    public void hideBackButton() {
        // Unlocks navigation when hosted by GlobalActivity; any other host is left unchanged.
        FragmentActivity fragmentActivity = getView().getActivity();
        if (fragmentActivity instanceof GlobalActivity) {
            ((GlobalActivity)fragmentActivity).setNavigationLocked(false);
        }
    }
    @Override
    public void updateBackButton() {
        // Locks navigation when backButtonVisible is false, for example when ARGS_BACK_BTN_VISIBLE
        // was passed as false. This only takes effect inside GlobalActivity.
        FragmentActivity fragmentActivity = getView().getActivity();
        if (fragmentActivity instanceof GlobalActivity) {
            ((GlobalActivity)fragmentActivity).setNavigationLocked(!backButtonVisible);
        }
    }
}

/*
 * Turns consent settings into app state and terms UI. applyClickableText matches the keys in a
 * CLICKABLE_TEXT list against the stored terms response and shows the joined HTML texts in a terms
 * view's WebView. ConsentItem holds one consent entry read through Gson, and ToggleListener writes
 * switch changes back into it. updateAnalyticsFlags pushes each item's checked state into
 * DeviceManager flags and Firebase Analytics, while applyStoredConsent applies previously declined
 * codes and then clears them. getActivity, from ActivityContextHelper, supplies the Activity; when
 * it returns null, the colour and analytics steps are skipped.
 */
package com.brarera.iqos.helpers.consent;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;

import com.obdefen.support.configurable.views.TermsAndConditionsView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Helper for user consent items and their clickable texts
 */
@Instrumented
public class ConsentManager extends ActivityContextHelper {

    private static final String TAG = "com.brarera.iqos.helpers.s.a";

    private static ConsentManager instance;

    /**
     * Creates the single instance lazily; synchronized so that two first calls at the same time
     * cannot build two instances.
     */
    public static synchronized ConsentManager getInstance() {

        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    /**
     * Builds HTML from the terms texts whose Code matches a clickable key. Output follows the
     * CLICKABLE_TEXT order, then the terms array order for each key. A key matching two terms
     * appends both texts, and a repeated key appends its texts again. Example: keys ["A","B"] with
     * terms whose codes are " B " and "A" yield TextA then TextB. The view is untouched when
     * properties lack the key, either list is null, or no text matched.
     */
    public static void applyClickableText(TermsAndConditionsView termsAndConditionsView, Map properties) {
        if (properties != null && properties.containsKey("CLICKABLE_TEXT")) {
            Gson gson = new Gson();
            String response = SettingsStore.getInstance().getTermsResponse();
            // gson is always a Gson here, so the stored response is parsed through
            // GsonInstrumentation.
            JsonArray termsList = !(gson instanceof Gson) ? gson.fromJson(response, JsonArray.class) : GsonInstrumentation.fromJson(gson, response, JsonArray.class);
            ArrayList<LinkedTreeMap> textsList = ObjectUtils.castTo(properties.get("CLICKABLE_TEXT"), ArrayList.class);

            if (textsList != null && termsList != null) {
                StringBuilder htmlContent = new StringBuilder();

                for (Object object : textsList) {
                    Map clickableTextItem = ObjectUtils.castTo(object, Map.class);
                    if (clickableTextItem != null) {
                        String key = ObjectUtils.castTo(clickableTextItem.get("key"), String.class);
                        if (key != null) {

                            for (JsonElement jsonTerms : termsList) {
                                if (jsonTerms.isJsonObject()) {
                                    JsonElement keyValue = jsonTerms.getAsJsonObject().get("Code");
                                    // Only the stored Code is trimmed; the key from properties is
                                    // compared exactly as given.
                                    if (keyValue != null && !keyValue.isJsonNull() && key.equals(keyValue.getAsString().trim())) {
                                        JsonElement value = jsonTerms.getAsJsonObject().get("Text");

                                        if (value != null && !value.isJsonNull()) {
                                            htmlContent.append(value.getAsString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The style block is appended after the texts, and only when at least one text
                // matched, so a page holding only styles is never shown.
                if (htmlContent.length() > 0) {
                    htmlContent.append("<style type=\"text/css\">body{color:#24272D;} ")
                            .append("a{color:#2c68a6; text-decoration:underline;}")
                            .append("table{border:1px solid #24272D;}>").append("</style>");

                    termsAndConditionsView.getWebView().setVisibility(View.VISIBLE);
                    Activity activity = getActivity();
                    // Without an Activity the WebView is still made visible and filled; only the
                    // background colour stays unset.
                    if (activity != null) {
                        // From API 23 the getColor overload that takes a theme is used, with a
                        // null theme; older releases use the single-argument form.
                        termsAndConditionsView.getWebView().setBackgroundColor(
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.getResources().getColor(R.color.terms_iframe_background, null) : activity.getResources().getColor(R.color.terms_iframe_background)));
                    }
                    termsAndConditionsView.setWebViewContent(htmlContent.toString());
                }
            }
        }
    }

    /**
     * Writes each item's consent into a DeviceManager flag named by its key. An inverted item
     * stores the opposite of its checkbox, so checked true gives flag false. The key
     * is_ga_data_sending_enabled, matched ignoring case, also switches Firebase Analytics
     * collection to the flag's value. Items with a null key are skipped, and nothing is written
     * when there is no Activity or the list is null.
     */
    public void updateAnalyticsFlags(ArrayList<ConsentItem> consentItems) {
        Activity activity = getActivity();

        if (activity != null && consentItems != null) {
            for (ConsentItem consentItem : consentItems) {
                if (consentItem.getKey() != null) {
                    if (consentItem.isInverted()) {
                        DeviceManager.getInstance().setFlag(consentItem.getKey(), !consentItem.isChecked());
                        if (consentItem.getKey().equalsIgnoreCase("is_ga_data_sending_enabled")) {
                            FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(!consentItem.isChecked());
                        }
                    } else {
                        DeviceManager.getInstance().setFlag(consentItem.getKey(), consentItem.isChecked());
                        if (consentItem.getKey().equalsIgnoreCase("is_ga_data_sending_enabled")) {
                            FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(consentItem.isChecked());
                        }
                    }
                }
            }
        }
    }

    /**
     * An IQOSDATA entry, in any letter case, turns device data sending off. The list is cleared
     * afterwards even when it held no such code, so each saved decline is applied only once.
     */
    public void applyStoredConsent() {
        for (String value : SettingsStore.getInstance().getDeclinedCodes()) {
            if ("IQOSDATA".equalsIgnoreCase(value)) {
                SettingsStore.getInstance().setDeviceDataSendingEnabled(false);
            }
        }
        SettingsStore.getInstance().clearDeclinedCodes();
    }

    public class ConsentItem {

        @SerializedName("key")
        private String key;
        @SerializedName("inverted")
        private boolean inverted;
        @SerializedName("mandatory")
        private boolean mandatory;
        @SerializedName("isChecked")
        private boolean checked;

        @SerializedName("group_key")
        private String groupKey;

        @SerializedName("CLICKABLE_TEXT")
        private ArrayList<LinkedTreeMap> clickableText;

        @SerializedName("sourceMap")
        private LinkedTreeMap sourceMap;

        /**
         * Filled by getKeys on its first call and never rebuilt, so later clickable-text changes
         * do not reach it.
         */
        private ArrayList<String> cachedKeys;

        public String getGroupKey() {
            return groupKey;
        }

        public void setSourceMap(LinkedTreeMap sourceMap) {
            this.sourceMap = sourceMap;
        }

        /**
         * Precondition: a non-null list needs sourceMap set first, because the list is also put
         * into sourceMap under CLICKABLE_TEXT. A null list only clears the field and leaves
         * sourceMap as it is.
         */
        public void setClickableText(ArrayList<LinkedTreeMap> clickableText) {
            if (clickableText != null) {
                getSourceMap().put("CLICKABLE_TEXT", clickableText);
            }
            this.clickableText = clickableText;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getKey() {
            return key;
        }

        public boolean isMandatory() {
            return mandatory;
        }

        public boolean isChecked() {
            return checked;
        }

        public LinkedTreeMap getSourceMap() {
            return sourceMap;
        }

        public boolean isInverted() {
            return inverted;
        }

        public ArrayList<LinkedTreeMap> getClickableText() {
            return clickableText;
        }

        /**
         * Collects the trimmed String values found under "key" and skips missing or non-string
         * ones. For example, [{key:" A "},{key:5}] gives ["A"]. Returns an empty list when there
         * is no clickable text.
         */
        public ArrayList<String> getKeys() {
            if (cachedKeys == null) {
                cachedKeys = new ArrayList<>();
                if (getClickableText() != null) {
                    for (LinkedTreeMap clickableItem : getClickableText()) {
                        Object key = clickableItem.get("key");
                        if (key instanceof String) {
                            cachedKeys.add(((String) key).trim());
                        }
                    }
                }
            }
            return cachedKeys;
        }
    }

    /**
     * Binds a switch to a ConsentItem and runs the callback after each accepted change.
     */
    public class ToggleListener implements CompoundButton.OnCheckedChangeListener {

        private ConsentItem item;

        private Runnable callback;

        public ToggleListener(ConsentItem consentItem, Runnable callback) {
            item = consentItem;
            this.callback = callback;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes on a disabled or non-clickable switch are ignored, so the item and the
            // callback see only changes a user can make. The new state is read from the button
            // itself.
            if (buttonView.isEnabled() && buttonView.isClickable()) {
                item.setChecked(buttonView.isChecked());
                if (callback != null) {
                    callback.run();
                }
            }

        }
    }

}

/*
 * Gson model of the named configuration sections, each bound to its JSON key by @SerializedName
 * and left null when that key is absent. getSectionByKey and getFaqSection are switch-based
 * lookups that map a section name to its field, and each covers a different subset of the fields.
 * The settings section is further split by settingsMap, which returns a nested map only when the
 * entry really is a Map. The methods near the end are aliases that delegate to the earlier
 * lookups.
 */
package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigSections {

    @SerializedName("localization")
    HashMap<String,Object> localization;

    @SerializedName("urls")
    HashMap<String,Object> urls;

    @SerializedName("settings")
    HashMap<String,Object> settings;

    @SerializedName("SETTING_SCREEN_SETTINGS")
    Map settingScreenSettings;

    @SerializedName("DEVICE_DETAIL_SETTINGS")
    Map deviceDetailSettings;

    @SerializedName("DEVICE_ERRORS_SETTINGS")
    Map deviceErrorsSettings;

    @SerializedName("COACHMARKS_SETTINGS")
    HashMap<String,Object> coachmarksSettings;

    @SerializedName("PAIR_DEVICE_SETTINGS")
    Map pairDeviceSettings;

    @SerializedName("CONSUMER_PROFILE_OPTIONS")
    HashMap<String,Object> consumerProfileOptions;

    @SerializedName("BOTTOM_NAVIGATION_MENU")
    HashMap<String,Object> bottomNavigationMenu;

    @SerializedName("BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE")
    HashMap<String,Object> bottomNavigationMenuItemPresence;

    @SerializedName("NAVIGATION_MENU_SUB_ITEMS")
    HashMap<String,Object> navigationMenuSubItems;

    @SerializedName("FAQ_DEVICE")
    HashMap<String,Object> faqDevice;

    @SerializedName("FAQ_APP")
    HashMap<String,Object> faqApp;

    @SerializedName("FAQ_HEETS")
    HashMap<String,Object> faqHeets;

    @SerializedName("FAQ_CONTACT")
    HashMap<String,Object> faqContact;

    @SerializedName("FEEDBACK_SCREEN")
    Map feedbackScreen;

    /**
     * Typed Object so that whatever JSON shape the section has is accepted; callers must check its
     * type before use.
     */
    @SerializedName("CONTACT_US_ITEMS")
    Object contactUsItems;

    @SerializedName("STORE_LOCATOR_SETTINGS")
    Map storeLocatorSettings;

    @SerializedName("TERMS_SUMMARY")
    HashMap<String,Object> termsSummary;

    @SerializedName("BUY_HEETS")
    HashMap<String,Object> buyHeets;

    @SerializedName("WHATS_NEW_SETTINGS")
    HashMap<String,Object> whatsNewSettings;

    @SerializedName("QURE_DEVICE")
    HashMap<String,Object> qureDevice;

    @SerializedName("LOGIN_SCREEN_SETTINGS")
    HashMap<String,Object> loginScreenSettings;

    /**
     * Declared with Gson's own map type rather than HashMap, so the getter hands back the instance
     * Gson built.
     */
    @SerializedName("PROFILE")
    LinkedTreeMap<String,Object> profile;

    @SerializedName("FOREGROUND_NOTIFICATION")
    HashMap<String,Object> foregroundNotification;

    @SerializedName("POPUP_EXTRA_BUTTON_SETTINGS")
    Map popupExtraButtonSettings;

    @SerializedName("DEVICE_CAROUSEL_ITEM_PRESENCE")
    LinkedTreeMap<String, Boolean> deviceCarouselItemPresence;

    @SerializedName("DEVICE_ABOUT_SETTINGS")
    HashMap<String,Boolean> deviceAboutSettings;

    public HashMap<String, Object> getLocalization() {
        return localization;
    }

    /**
     * Matches on sectionKey.toString(), so any object whose string form equals a section name
     * works. Names without a case fall through to null, for example FAQ_APP, WHATS_NEW_SETTINGS or
     * urls; some of those are reachable through getFaqSection or a dedicated getter. A matched
     * section absent from the JSON also gives null.
     */
    public Map getSectionByKey(Object sectionKey) {
        if (sectionKey != null) {
            switch (sectionKey.toString()) {

                case "SETTING_SCREEN_SETTINGS":
                    return settingScreenSettings;
                case "DEVICE_DETAIL_SETTINGS":
                    return deviceDetailSettings;
                case "STORE_LOCATOR_SETTINGS":
                    return storeLocatorSettings;
                case "PAIR_DEVICE_SETTINGS":
                    return pairDeviceSettings;
                case "BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE":
                    return bottomNavigationMenuItemPresence;
                case "FEEDBACK_SCREEN":
                    return feedbackScreen;
                case "FAQ_CONTACT":
                    return faqContact;
                case "POPUP_EXTRA_BUTTON_SETTINGS":
                    return popupExtraButtonSettings;
                case "LOGIN_SCREEN_SETTINGS":
                    return loginScreenSettings;
                case "PROFILE":
                    return profile;
                case "DEVICE_ABOUT_SETTINGS":
                    return deviceAboutSettings;
                case "QURE_DEVICE":
                    return qureDevice;
                case "BOTTOM_NAVIGATION_MENU":
                    return bottomNavigationMenu;
                case "TERMS_SUMMARY":
                    return termsSummary;

                case "COACHMARKS_SETTINGS":
                    return coachmarksSettings;
                case "FOREGROUND_NOTIFICATION":
                    return foregroundNotification;
                case "DEVICE_ERRORS_SETTINGS":
                    return deviceErrorsSettings;
            }

        }
        return null;
    }

    public Map getLocalizedMap(String name) {
        // Throws NullPointerException when the localization section is absent; getLocalization
        // checks for that first. A non-map value for the language throws ClassCastException.
        return (Map) localization.get(name);
    }

    public HashMap<String,Object> getSettings() {
        return settings;
    }

    /**
     * FAQ_CONTACT and TERMS_SUMMARY can be reached both here and through getSectionByKey, and both
     * lookups return the same instance.
     */
    public HashMap<String,Object> getFaqSection(String key) {
        if (key != null) {
            switch (key) {
                case "FAQ_DEVICE":
                    return faqDevice;

                case "FAQ_APP":
                    return faqApp;

                case "FAQ_HEETS":
                    return faqHeets;

                case "FAQ_CONTACT":
                    return faqContact;

                case "TERMS_SUMMARY":
                    return termsSummary;

                case "NAVIGATION_MENU_SUB_ITEMS":
                    return navigationMenuSubItems;
            }
        }

        return null;
    }

    public Object getUrl(String key) {
        // Returns null for a null key, for an absent urls section and for an unknown key alike.
        if (key != null && urls != null) {
            return urls.get(key);
        }
        return null;
    }

    public HashMap<String,Object> getPresenceItems() {
        return bottomNavigationMenuItemPresence;
    }

    public Object getContactUsItems() {
        return contactUsItems;
    }

    public ArrayList getMenuItems(String settingName) {
        // Throws NullPointerException when CONSUMER_PROFILE_OPTIONS is absent, and
        // ClassCastException when the entry is not an ArrayList. Gson's untyped deserialization
        // does produce an ArrayList for a JSON array.
        return (ArrayList) consumerProfileOptions.get(settingName);
    }

    public Map getFeedbackScreen() {
        return feedbackScreen;
    }

    public Map getStoreLocatorSettings() {
        return storeLocatorSettings;
    }

    public Map getDeviceDetailSettings() {
        return deviceDetailSettings;
    }

    public Map getDeviceErrorsSettings() {
        return deviceErrorsSettings;
    }

    public LinkedTreeMap<String, Boolean> getCarouselItemPresence() {
        return deviceCarouselItemPresence;
    }

    public Map getWhatsNewSettings() {
        return whatsNewSettings;
    }

    /**
     * The "settings" section holds the plain values; its FEATURES, FEATURE_FLAGS, DEFAULTS,
     * OPTIONS, TOGGLES and LANGUAGES entries are maps, and other entries may be lists.
     */
    public Map getValues() {
        return settings;
    }

    /**
     * The instanceof test returns null for a null settings section, a missing key or a non-map
     * value. As a result the feature, default, option, toggle and language getters below return a
     * Map or null and do not throw ClassCastException.
     */
    private Map settingsMap(String key) {
        return settings != null && settings.get(key) instanceof Map ? (Map) settings.get(key) : null;
    }

    public Map getFeatures() {
        return settingsMap("FEATURES");
    }

    public Map<String, Boolean> getFeatureFlags() {
        // The cast is unchecked, so the values are not verified to be Boolean; they are whatever
        // Gson put into the map.
        return settingsMap("FEATURE_FLAGS");
    }

    public Map getDefaults() {
        return settingsMap("DEFAULTS");
    }

    public Map getOptions() {
        return settingsMap("OPTIONS");
    }

    public Map getToggles() {
        return settingsMap("TOGGLES");
    }

    public HashMap<String, Object> getLanguages() {
        Map languages = settingsMap("LANGUAGES");
        // Copies the map so that key changes by the caller stay out of the settings, but nested
        // values are still shared.
        return languages != null ? new HashMap<String, Object>(languages) : null;
    }

    public ArrayList<Map> getList(String name) {
        // A missing entry gives null. An entry that is a JSON object, or anything else that is not
        // an ArrayList, throws ClassCastException here.
        return settings != null ? (ArrayList<Map>) settings.get(name) : null;
    }

    /**
     * These methods delegate unchanged: getSection to getSectionByKey, getSectionMap to
     * getFaqSection, and getConfigurableUrl to getUrl.
     */
    public Map getSection(Object sectionKey) {
        return getSectionByKey(sectionKey);
    }

    public Map getSectionMap(String name) {
        return getFaqSection(name);
    }

    public Object getConfigurableUrl(String name) {
        return getUrl(name);
    }

    public Map getLocalization(String language) {
        // Guards the null localization section that getLocalizedMap would otherwise dereference.
        return localization != null ? getLocalizedMap(language) : null;
    }

    public Map getBottomNavigationItems() {
        return getPresenceItems();
    }

    public Map getMenu() {
        return bottomNavigationMenu;
    }

    public Map getFeedback() {
        return getFeedbackScreen();
    }
}

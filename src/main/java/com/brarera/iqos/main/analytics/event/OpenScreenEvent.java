/*
 * Builds the "openScreen" event, mapping a screen id to a display name, category and lowercase
 * slug id, and adding a language tag. The constructor fills the fixed parameters; setTitle,
 * setSubCategory and setInstanceSuffix can amend them before getBundle, which rewrites
 * screenInstanceID on every call. AnalyticsTracker reads "screenName" from this bundle to drop
 * repeated screens.
 */
package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.locale.LocaleManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;

import java.util.HashMap;
import java.util.Map;

public class OpenScreenEvent implements AnalyticsEvent {

    private final Bundle bundle = new Bundle();
    private final String baseName;
    /**
     * Optional part appended to screenInstanceID; read only when getBundle runs, so it can be set
     * after construction.
     */
    private String instanceSuffix;
    private Bundle extras;

    public OpenScreenEvent(final String screenId, Bundle screenExtras) {
        baseName = screenId;
        extras = screenExtras;
        // With a stored language the tag is language and reduced country, e.g. "en" and "CA_EN"
        // give "en_CA". Without one, the device language with a fixed suffix is used only if the
        // meta-config labels hold a map for that language code; otherwise no appLanguage is set.
        String language = SettingsStore.getInstance().getLanguage();
        if (language != null) {
            String country = SettingsStore.getInstance().getSelectedCountryIso();
            if (country != null && country.startsWith("CA")) {country = "CA";}
            bundle.putString("appLanguage", SettingsStore.getInstance().getLanguage() + "_"
                    + country);
        } else {
            if (ConfigManager.getInstance().getMetaConfig() != null) {
                final HashMap<String, Object> metaConfig = ConfigManager.getInstance().getMetaConfig().getLabels();
                if (metaConfig != null) {
                    if (metaConfig.get(LocaleManager.getInstance().getDeviceLocale().getLanguage()) instanceof Map) {
                        bundle.putString("appLanguage", LocaleManager.getInstance().getDeviceLocale().getLanguage()
                                + "_ACME");
                    }
                }
            }
        }
        // Runs after extras is assigned because the SELECTOR case reads it.
        resolveScreen(screenId);
    }

    @Override
    public String getName() {
        return "openScreen";
    }

    private void resolveScreen(@NonNull final String screenId) {
        String category = "";
        String screen = null;

        switch (screenId) {
            case "TERMS&COND":
                screen = "T&C Approval";
                break;
            case "SOFT_GATE":
                screen = "Soft Gate";
                break;
            case "SOFT_GATE_FAILURE":
                screen = "Soft Gate Failure";
                break;
            case "PROFILE_SETTINGS":
                screen = "App Settings";
                break;
            case "DEVICE_LIST":
                screen = "Device List";
                break;
            case "DEVICE_DETAIL":
                screen = "Device Details";
                break;
            case "DEVICE_EDIT":
                screen = "Device Edit";
                break;
            case "PAIR_BLUETOOTH_NAMING":
                screen = "Device Name";
                break;
            case "FAQ":
                screen = "FAQ";
                break;
            // Three support ids share one display name and so produce the same screenID.
            case "FAQ_CATEGORY":
            case "SUPPORT_HEETS":
            case "SUPPORT_CATEGORY_APP":
                screen = "Support";
                break;
            case "PAIRING_MILESTONE":
                screen = "Device Registration and Pairing - Milestone";
                break;
            case "DEVICE_ERRORS":
                screen = "Device Errors";
                break;
            case "STORES":
                screen = "Store locator";
                break;
            case "SELECTOR":
                // Only an extras "key" of exactly "COUNTRY" selects the country name; missing
                // extras give the language selector.
                final boolean isCountrySelector = extras != null && "COUNTRY".equals(extras.getString("key"));
                screen = isCountrySelector ? "Country selector" : "Language selector";
                break;
            case "CONTACT_US":
                screen = "Contact Us";
                break;
            case "FEEDBACK":
                screen = "Feedback";
                break;
            case "STORE_LOCATOR":
                screen = "Store Locator";
                // This is the only case that sets a primary category; every other screen sends an
                // empty one.
                category = "Store Locator";
                break;
            case "SUPPORT_APP":
                screen = "About App";
                break;
            case "START_CLEANING":
                screen = "Device Cleaning";
                break;
            case "FIND_DEVICE":
                screen = "Find Device";
                break;
            case "ACCEPTED_TERMS&COND":
                screen = "Accepted term and conditions";
                break;
            case "BUY_HEETS":
                screen = "Buy heets";
                break;
            case "FAQ_DEVICE":
                screen = "FAQ Device";
                break;
            case "FAQ_APP":
                screen = "FAQ App";
                break;
            case "FAQ_CONTACT":
                screen = "FAQ Contact";
                break;
            case "LAST_KNOWN_LOCATION":
                screen = "Last known location";
                break;
            case "DEVICE_ABOUT":
                screen = "Device about";
                break;
            case "DEVICE_REGISTRATION_DETAILS":
                screen = "Device registration details";
                break;
            case "DEVICE_CHOOSER_SUPPORT":
                screen = "Device chooser support";
                break;
            case "BROWSER_WEB_VIEW":
                screen = "Web View";
                break;
            case "PROFILE":
                screen = "Profile";
                break;
            case "PRE_SIGN_IN":
                screen = "Pre sign in";
                break;
            case "SIGN_IN":
                screen = "Sign in";
                break;


            default:

                // The pattern must match the whole id: "QUESTION_12" matches, "QUESTION_" and
                // "QUESTION_1a" do not. Unmatched ids leave screen null.
                if (screenId.matches("QUESTION_\\d+")) {
                    screen = "Support - Category - Detail";
                    break;
                }
        }
        // A null name is stored as is and no screenID is set; AnalyticsTracker then never treats
        // that screen as a repeat.
        bundle.putString("screenName", screen);
        bundle.putString("primaryCategory", category);
        bundle.putString("subCategory1", "");
        if (screen != null) {
            putScreenId(screen);
        }

        bundle.putString("screenType", "");
    }

    /**
     * A non-null title also replaces the screenID derived from the screen name; a null title
     * changes nothing.
     */
    public void setTitle(final String title) {
        if (title != null) {
            bundle.putString("screenTitle", title);
            putScreenId(title);
        }
    }

    public void setSubCategory(final String subCategory) {
        bundle.putString("subCategory1", subCategory);
    }

    private void putScreenId(@NonNull final String title) {
        // Each run of spaces and hyphens becomes one hyphen before lowercasing, e.g. "Device
        // Registration and Pairing - Milestone" gives "device-registration-and-pairing-milestone".
        bundle.putString("screenID", title.replaceAll("[ -]+", "-").toLowerCase());
    }

    @Override
    public Bundle getBundle() {
        // E.g. base "FAQ" with suffix "2" gives "FAQ-STORE-2". The same mutable bundle is returned
        // each time, so logEvent's added keys remain in it.
        String value = baseName + "-STORE";
        if (instanceSuffix != null) {
            value += ("-" + instanceSuffix);
        }
        bundle.putString("screenInstanceID", value);
        return bundle;
    }

    public void setInstanceSuffix(final String suffix) {
        instanceSuffix = suffix;
    }
}

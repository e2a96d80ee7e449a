/*
 * Picks the app language and makes it the JVM default Locale. init prefers the language stored in
 * SettingsStore. Otherwise resolveLanguage takes the device's primary locale if the config's
 * settings data has a key for its language code, then a non-empty configured DEFAULT_LOCALIZATION,
 * then the UK language code. The chosen code backs getCurrentLanguage and getLocale. The context
 * given to init is what getDeviceLocale reads.
 */
package com.brarera.iqos.helpers.locale;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.preferences.SettingsStore;

import java.util.HashMap;
import java.util.Locale;

public class LocaleManager extends ActivityContextHelper {

    private static LocaleManager instance;
    private String currentLanguage;
    private Context localeContext;

    /**
     * Language code of Locale.UK, the last fallback when the config has no non-empty
     * DEFAULT_LOCALIZATION string.
     */
    private final static String DEFAULT_LANGUAGE = Locale.UK.getLanguage();

    public static LocaleManager getInstance() {

        if (instance == null) {
            instance = new LocaleManager();
        }

        return instance;
    }

    public void init(Context context) {

        // Stored before resolving, because resolveLanguage reads the device locale through this
        // context.
        localeContext = context;

        String lang = SettingsStore.getInstance().getLanguage();

        Locale locale;

        if (lang != null) {
            currentLanguage = lang;
            locale = new Locale(currentLanguage);
        } else {
            currentLanguage = resolveLanguage();

            if (currentLanguage == null) {
                return;
            }

            locale = new Locale(currentLanguage);
        }

        Locale.setDefault(locale);
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * The locale of the current language, or the default locale before one is resolved.
     */
    public Locale getLocale() {
        return currentLanguage != null ? new Locale(currentLanguage) : Locale.getDefault();
    }

    public Locale getDeviceLocale() {
        Locale locale = null;

        if (localeContext != null) {
            Resources resources = localeContext.getResources();

            if (resources != null) {
                // API 24 and later expose a locale list, whose first entry is the user's top
                // preference. Older versions have a single locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = resources.getConfiguration().getLocales().get(0);
                } else {
                    locale = resources.getConfiguration().locale;
                }
            }
        }

        return locale;
    }

    public String getDefaultLanguage() {
        Object defaultLocalization = ConfigManager.getInstance().getDefaultValue("DEFAULT_LOCALIZATION");
        if (defaultLocalization instanceof String) {
            String value = (String)defaultLocalization;
            if (!value.isEmpty()) {
                return value;
            }
        }

        return DEFAULT_LANGUAGE;
    }

    private String resolveLanguage() {
        Locale defaultLocale = getDeviceLocale();

        if (defaultLocale != null) {
            HashMap<String, Object> settingsData = ConfigManager.getInstance().getSettingsData();

            // Only the language part is compared: a device locale de-AT matches a settings key
            // "de".
            if (settingsData != null && settingsData.containsKey(defaultLocale.getLanguage())) {
                return defaultLocale.getLanguage();
            }
        }

        return getDefaultLanguage();
    }
}

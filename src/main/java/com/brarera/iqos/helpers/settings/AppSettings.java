package com.brarera.iqos.helpers.settings;

import com.brarera.iqos.helpers.preferences.SettingsStore;

/**
 * The app's market, as the rest of the app reports it: the selected country's ISO code.
 */
public class AppSettings {

    private static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public String getMarketCode() {
        return SettingsStore.getInstance().getSelectedCountryIso();
    }
}

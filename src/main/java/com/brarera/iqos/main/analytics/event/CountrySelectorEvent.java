/*
 * Reports the chosen country and language as a "countrySelector" event, reading the stored
 * settings anew each time getBundle is called.
 */
package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;

import com.brarera.iqos.helpers.preferences.SettingsStore;

public class CountrySelectorEvent implements AnalyticsEvent {

    @Override
    public String getName() {
        return "countrySelector";
    }

    @Override
    public Bundle getBundle() {
        final Bundle bundle = new Bundle();
        String country = SettingsStore.getInstance().getSelectedCountryIso();
        if (country != null &&country.startsWith("CA")) {country = "CA";}
        bundle.putString("countrySelectorChoice", country);

        // The language parameter is added only when a language is stored, as language and reduced
        // country joined by "_", e.g. "fr" and "CA_FR" give "fr_CA"; a null country gives
        // "fr_null".
        if (SettingsStore.getInstance().getLanguage() != null) {
            bundle.putString("countrySelectorLang", SettingsStore.getInstance().getLanguage() + "_"
                    + country);
        }
        return bundle;
    }
}

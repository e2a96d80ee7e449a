/*
 * Defines what the soft gate presenter needs from its screen. It covers the text views and buttons
 * it fills from config, the containers it animates between steps, and the intro hooks. The panel
 * accessors default to the selector containers, so an implementation only has to supply those.
 */
package com.brarera.iqos.main.fragments.softgate;

import android.view.View;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

interface SoftGateView extends ViewContract {

    ConfigurableTextView welcomeTitle();

    ConfigurableTextView descriptionText();

    ConfigurableTextView bottomText();

    ConfigurableButton acceptButton();

    ConfigurableButton declineButton();

    View countrySelectorContainer();

    View languageSelectorContainer();

    /**
     * The presenter's transitions use these accessors rather than the containers directly.
     */
    default View countryPanel() {
        return countrySelectorContainer();
    }

    default View languagePanel() {
        return languageSelectorContainer();
    }

    ConfigurableTextView selectedCountryText();

    ConfigurableTextView selectedLanguageText();

    View agePanel();

    /** The content block animated in at start; its height is used to center it. */
    View contentView();

    /** Called when the intro animation has finished. */
    void hideIntro();

    ConfigurableButton countryNextButton();

    ConfigurableTextView countryTitle();

    ConfigurableTextView languageTitle();

    ConfigurableButton languageNextButton();
}

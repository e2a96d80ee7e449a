/*
 * Inflates the soft-gate layout, which holds a welcome block, an age check with accept and decline
 * buttons, and country and language selectors each with a next button. Each click is forwarded to
 * a SoftGatePresenter built with this fragment as its view, and the presenter reads the widgets
 * back through the getters, several of whose names differ from the fields they return.
 * onCreateView wires the listeners, registers a one-shot layout listener that reports the content
 * height, and only then calls presenter.start(). onPause and onResume pass on to the presenter's
 * onCancel and onBackPressed.
 */
package com.brarera.iqos.main.fragments.softgate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class SoftGateFragment extends BaseFragment implements SoftGateView {


    private View welcomeView;
    private ConfigurableTextView welcomeTitle;

    private View ageCheckContainer;
    private ConfigurableTextView ageCheckTitle;
    private ConfigurableTextView ageCheckDescription;
    private ConfigurableButton acceptButton;
    private ConfigurableButton declineButton;

    private View countrySelectorContainer;
    private ConfigurableTextView countrySelectorText;
    private ConfigurableTextView countrySelectorTitle;
    private ConfigurableButton countrySelectorNextButton;


    private View languageSelectorContainer;
    private ConfigurableTextView languageSelectorText;
    private ConfigurableTextView languageSelectorTitle;

    private ConfigurableButton languageSelectorNextButton;

    /**
     * Built when the fragment object is created, before onCreateView fills the view fields, so the
     * getters return null until the layout is inflated.
     */
    private SoftGatePresenter presenter = new SoftGatePresenterImpl(this);

    public SoftGateFragment(){
        // screenName is inherited from BaseFragment; this constructor only sets it.
        this.screenName = "SOFT_GATE";
    }




    /* Clicks */

    private void onLanguageSelectorClick(View view) {
        presenter.onSelectLanguage();
    }

    private void onLanguageNextClick(View view) {
        presenter.onLanguageNext();
    }

    private void onCountrySelectorClick(View view) {
        presenter.onSelectCountry();
    }

    private void onCountryNextClick(View view) {
        presenter.onCountryNext();
    }

    private void onDeclineClick(View view) {
        presenter.onDecline();
    }

    private void onAcceptClick(View view) {
        presenter.onAccept();
    }

    /* Views */

    @Override
    public ConfigurableTextView welcomeTitle() {
        return welcomeTitle;
    }

    @Override
    public ConfigurableTextView descriptionText() {
        // Returns the age-check description view.
        return ageCheckDescription;
    }

    @Override
    public ConfigurableTextView bottomText() {
        // Despite the name, this returns the age-check title view.
        return ageCheckTitle;
    }

    @Override
    public ConfigurableButton acceptButton() {
        return acceptButton;
    }

    @Override
    public ConfigurableButton declineButton() {
        return declineButton;
    }

    @Override
    public View countrySelectorContainer(){
        return countrySelectorContainer;
    }

    @Override
    public View languageSelectorContainer(){
        return languageSelectorContainer;
    }

    @Override
    public ConfigurableTextView selectedCountryText(){
        return countrySelectorText;
    }

    @Override
    public ConfigurableTextView selectedLanguageText() {
        return languageSelectorText;
    }

    @Override
    protected boolean canGoBack() {
        // Always false here, whatever BaseFragment does with it.
        return false;
    }

    @Override
    public View agePanel() {
        // The age panel is the age-check container.
        return ageCheckContainer;
    }

    @Override
    public View contentView() {
        // The content view the presenter gets is the welcome block, not the whole inflated layout.
        return welcomeView;
    }

    @Override
    public void hideIntro() {

        // The intro's animation is dropped; the welcome block stays where it landed.
        welcomeView.clearAnimation();
    }

    @Override
    public ConfigurableButton countryNextButton() {
        return countrySelectorNextButton;
    }

    @Override
    public ConfigurableTextView countryTitle() {
        return countrySelectorTitle;
    }

    @Override
    public ConfigurableTextView languageTitle() {
        return languageSelectorTitle;
    }

    @Override
    public ConfigurableButton languageNextButton() {
        return languageSelectorNextButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container.
        final View content = inflater.inflate(R.layout.soft_gate, container, false);

        welcomeView = content.findViewById(R.id.welcome);
        welcomeTitle = (ConfigurableTextView) content.findViewById(R.id.welcome_title);

        ageCheckContainer = content.findViewById(R.id.age_check_container);
        ageCheckDescription = (ConfigurableTextView) content.findViewById(R.id.age_check_description);
        ageCheckTitle = (ConfigurableTextView) content.findViewById(R.id.age_check_title);

        acceptButton = (ConfigurableButton) content.findViewById(R.id.accept_button);
        acceptButton.setOnClickListener((view)->onAcceptClick(view));
        declineButton = (ConfigurableButton) content.findViewById(R.id.decline_button);
        declineButton.setOnClickListener((view)->onDeclineClick(view));

        countrySelectorNextButton = (ConfigurableButton) content.findViewById(R.id.country_selector_next_button);
        countrySelectorNextButton.setOnClickListener((view)->onCountryNextClick(view));
        countrySelectorContainer = content.findViewById(R.id.country_selector_container);
        countrySelectorText = (ConfigurableTextView) content.findViewById(R.id.country_selector_text);
        countrySelectorTitle = (ConfigurableTextView) content.findViewById(R.id.country_selector_title);
        // The click is taken by the whole country_selector row, not by its text or container
        // fields.
        content.findViewById(R.id.country_selector).setOnClickListener((view)->onCountrySelectorClick(view));

        languageSelectorNextButton = (ConfigurableButton) content.findViewById(R.id.language_selector_next_button);
        languageSelectorNextButton.setOnClickListener((view)->onLanguageNextClick(view));
        languageSelectorContainer = content.findViewById(R.id.language_selector_container);
        languageSelectorTitle = (ConfigurableTextView) content.findViewById(R.id.language_selector_title);
        // The language row is wired the same way as the country row.
        content.findViewById(R.id.language_selector).setOnClickListener((view)->onLanguageSelectorClick(view));
        languageSelectorText = (ConfigurableTextView) content.findViewById(R.id.language_selector_text);

        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the height is reported once, after the first
                // layout pass, and never on later passes.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                presenter.onLayoutMeasured(content.getHeight());
            }
        });

        // Called after every field and listener is set, so the presenter can use any getter; the
        // height arrives later through the layout callback.
        presenter.start();

        return content;
    }

    /* Lifecycle */

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment is reported to the presenter as a cancel.
        presenter.onCancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume is forwarded as onBackPressed, as the presenter names it.
        presenter.onBackPressed();
    }


}

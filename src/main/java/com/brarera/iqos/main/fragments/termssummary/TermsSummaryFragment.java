/*
 * Hosts the terms-summary screen. It inflates the layout and keeps the checkbox container, next
 * button and description, and a presenter built in onCreate does all the logic. loadTerms runs
 * from onCreateView, so the presenter must already exist and onCreate has to come before view
 * creation. Clicks on next go to submitTerms. Pause and resume switch the host's navigation lock
 * through the presenter.
 */
package com.brarera.iqos.main.fragments.termssummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.ListItemFragment;
import com.brarera.store.PMIAPPM05578.R;

public class TermsSummaryFragment extends ListItemFragment implements TermsSummaryView {
    private TermsSummaryActions presenter;

    private ConfigurableButton nextButton;
    private ConfigurableImageView backButton;
    private LinearLayout checkboxContainer;

    private ConfigurableTextView termsDescription;

    /**
     * Sets the inherited screen name before any lifecycle callback runs.
     */
    public TermsSummaryFragment() {screenName = "TERMS_SUMMARY";}



    @Override
    public View getCheckboxContainer() {
        return checkboxContainer;
    }

    @Override
    public ConfigurableButton getNextButton() {
        return nextButton;
    }

    @Override
    public ConfigurableTextView getTermsDescription() {
        return termsDescription;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TermsSummaryPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.terms_summary, container, false);
        checkboxContainer = result.findViewById(R.id.checkboxes);
        nextButton = result.findViewById(R.id.next_button);
        backButton = result.findViewById(R.id.back_button);
        termsDescription = result.findViewById(R.id.terms_and_condition_description);

        nextButton.setOnClickListener(this::onNextClicked);

        // The views must be assigned above before this call, because the presenter fills the
        // checkbox container and reads the next button and description through the getters.
        presenter.loadTerms();

        setBackButtonVisible(false);
        setCloseButtonVisible(false);

        return result;
    }

    private void onNextClicked(View clickedView) {
        presenter.submitTerms();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the navigation lock while the screen is not in front; onResume applies it
        // again.
        presenter.hideBackButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.updateBackButton();
    }
}

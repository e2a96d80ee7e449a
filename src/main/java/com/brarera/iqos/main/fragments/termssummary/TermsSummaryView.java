/*
 * Gives the presenter the next button, the terms description text and the container that receives
 * the generated consent checkboxes.
 */
package com.brarera.iqos.main.fragments.termssummary;

import android.view.View;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface TermsSummaryView extends ViewContract {
    ConfigurableButton getNextButton();

    ConfigurableTextView getTermsDescription();

    View getCheckboxContainer();
}

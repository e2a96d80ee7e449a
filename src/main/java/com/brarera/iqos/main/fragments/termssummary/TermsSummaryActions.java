/*
 * Operations the terms-summary screen asks its presenter to perform.
 */
package com.brarera.iqos.main.fragments.termssummary;

public interface TermsSummaryActions {
    void submitTerms();

    void loadTerms();

    void hideBackButton();

    void updateBackButton();
}

package com.brarera.iqos.main.fragments.softgate;

/**
 * What the soft gate screen asks of its presenter. The screen's click names lead to the
 * presenter's steps: the selectors open the dialogs, both next buttons advance the flow.
 */
interface SoftGatePresenter {

    void start();

    void onLayoutMeasured(int viewHeight);

    void onBackPressed();

    void onCancel();

    void onAccept();

    void onDecline();

    void showCountrySelector();

    void showLanguageSelector();

    void restoreState();

    void onNext();

    default void onSelectCountry() {
        showCountrySelector();
    }

    default void onSelectLanguage() {
        showLanguageSelector();
    }

    default void onCountryNext() {
        onNext();
    }

    default void onLanguageNext() {
        onNext();
    }
}

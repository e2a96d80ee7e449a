package com.brarera.iqos.main.fragments.softgate2;

/**
 * Actions the failure screen forwards, implemented by SoftGateFailurePresenterImpl.
 */
interface SoftGateFailurePresenter {

    void onViewShown();

    void pressBack();
}

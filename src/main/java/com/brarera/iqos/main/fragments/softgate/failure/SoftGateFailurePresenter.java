/*
 * Screen actions the soft-gate failure fragment forwards to its presenter: view shown and back
 * pressed.
 */
package com.brarera.iqos.main.fragments.softgate.failure;

interface SoftGateFailurePresenter {

    void onViewShown();

    void pressBack();
}

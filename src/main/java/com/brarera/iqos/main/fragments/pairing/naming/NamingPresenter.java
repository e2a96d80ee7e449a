/*
 * Actions the naming screen forwards to its presenter: lifecycle, close and save.
 */
package com.brarera.iqos.main.fragments.pairing.naming;

interface NamingPresenter {
    void onBack();
    void onResume();
    void onPause();
    void onViewReady();
    void onSave();
}

package com.brarera.iqos.main.fragments.terms;

import android.os.Bundle;

/**
 * Actions a terms screen forwards to its presenter from lifecycle events and taps.
 */
public interface TermsPresenter {

    void onResume();

    void initialize(Bundle bundle);

    void onPause();

    void onCloseClicked();

    void onAgreeClicked();

}

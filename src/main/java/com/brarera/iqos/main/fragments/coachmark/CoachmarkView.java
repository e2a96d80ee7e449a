/*
 * Gives the presenter the two coachmark stubs it animates.
 */
package com.brarera.iqos.main.fragments.coachmark;

import android.view.View;

import com.brarera.iqos.presenter.ViewContract;

public interface CoachmarkView extends ViewContract {
    View getSettingsStub();
    View getSwipeStub();
}

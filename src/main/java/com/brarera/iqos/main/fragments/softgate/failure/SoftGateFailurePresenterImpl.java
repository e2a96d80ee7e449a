/*
 * Presenter for the soft-gate failure screen. When the view is shown it records a LegalAgeEvent
 * constructed with false through the shared AnalyticsTracker, and it hands back presses to
 * BasePresenter unchanged.
 */
package com.brarera.iqos.main.fragments.softgate.failure;

import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.LegalAgeEvent;
import com.brarera.iqos.presenter.BasePresenter;

class SoftGateFailurePresenterImpl extends BasePresenter<SoftGateFailureView> implements SoftGateFailurePresenter {

    SoftGateFailurePresenterImpl(SoftGateFailureView view) {
        super(view);
    }

    @Override
    public void onViewShown() {
        AnalyticsTracker.getInstance().trackEvent(new LegalAgeEvent(false));
    }

    @Override
    public void pressBack() {
        super.pressBack();
    }
}

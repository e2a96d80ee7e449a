/*
 * Shows the soft-gate failure screen. It inflates the layout, sends back-button taps to the
 * presenter, and tells the presenter once the view exists so it can record the event. The
 * presenter is built at field initialisation with this fragment as its view, so it exists before
 * any lifecycle callback.
 */
package com.brarera.iqos.main.fragments.softgate.failure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class SoftGateFailureFragment extends BaseFragment implements SoftGateFailureView {

    private SoftGateFailurePresenter presenter = new SoftGateFailurePresenterImpl(this);

    public SoftGateFailureFragment() {
        screenName = "SOFT_GATE_FAILURE";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.soft_gate_failure, container, false);
        rootView.findViewById(R.id.soft_gate_failure_back_button).setOnClickListener(this::onBackButtonClick);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs each time the view is created, not once per fragment instance, so the
        // analytics event fires again after a view rebuild.
        presenter.onViewShown();
    }

    private void onBackButtonClick(View view) {
        presenter.pressBack();
    }
}

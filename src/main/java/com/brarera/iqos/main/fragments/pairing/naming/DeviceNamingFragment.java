/*
 * Shows the screen where a newly paired device is named, as a passive view for
 * NamingPresenterImpl: it inflates and binds the widgets, then hands control to the presenter,
 * which reads them through the getters. Close and proceed taps are forwarded to the presenter's
 * onBack and onSave, and pause and resume are forwarded too. Each resume also logs a devicePaired
 * analytics event.
 */
package com.brarera.iqos.main.fragments.pairing.naming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.store.PMIAPPM05578.R;

public class DeviceNamingFragment extends BaseFragment implements NamingView {
    /**
     * Built with this fragment as its NamingView; the presenter may only use the getters after
     * onViewCreated has bound them.
     */
    NamingPresenter presenter = new NamingPresenterImpl(this);
    private ConfigurableEditText deviceNameEdit;
    private View mainFlow;
    private View titleText;
    private boolean stateSaved;
    private View proceedButton;
    private ConfigurableTextView nextButtonTitle;

    private View contentView;

    public DeviceNamingFragment() {
        screenName = "PAIR_BLUETOOTH_NAMING";
    }

    @Override
    public ConfigurableEditText getDeviceNameEdit() {
        return this.deviceNameEdit;
    }

    @Override
    public View getMainFlow() {
        return this.mainFlow;
    }

    @Override
    public View getProceedButton() {
        return this.proceedButton;
    }

    @Override
    public View getContentView() {
        return this.contentView;
    }

    @Override
    public ConfigurableTextView getNextButtonTitle() {
        return this.nextButtonTitle;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept because the presenter resizes, animates and hides it and takes
        // the window token from it.
        this.contentView = inflater.inflate(R.layout.pair_bluetooth_naming, container, false);
        return this.contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.stateSaved = false;
        this.presenter.onResume();
        Bundle arguments = getArguments();
        Bundle params = new Bundle();
        // Logged on every resume, not once per pairing. The charger count is sent as text, and the
        // pairing type is OS only when the PAIR_FROM_OS_KEY argument is true; missing arguments or
        // a false flag give In-App.
        params.putString("devicePairing", Integer.toString(DeviceManager.getInstance().getChargerCount()));
        params.putString("devicePairingType",
                arguments != null && arguments.getBoolean("PAIR_FROM_OS_KEY", false) ? "OS" : "In-App");
        AnalyticsTracker.getInstance().logEvent("devicePaired", params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.stateSaved = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.deviceNameEdit = (ConfigurableEditText) view.findViewById(R.id.device_name_edit);
        this.mainFlow = view.findViewById(R.id.main_flow);
        this.titleText = view.findViewById(R.id.title_text);
        this.proceedButton = view.findViewById(R.id.proceed_button);
        this.proceedButton.setOnClickListener(this::onProceedClicked);
        this.nextButtonTitle = (ConfigurableTextView) view.findViewById(R.id.next_button_title);
        initFlowState();
        setBackButtonVisible(false);
        setToolbarIcon(R.drawable.close_drawer_white);
        setToolbarIconClickListener(this::onCloseClicked);

        // Called last, after every view is bound and the click listeners are set, because
        // onViewReady reads the name field, proceed button and next button title.
        presenter.onViewReady();
    }


    private void initFlowState() {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        this.stateSaved = false;
    }

    private void onCloseClicked(View v) {
        presenter.onBack();
    }

    private void onProceedClicked(View view) {
        presenter.onSave();
    }


}

/*
 * Shows the charger and holder details of a device passed in the fragment arguments under the key
 * "device", leaving display logic to a presenter. onCreate builds the presenter with this fragment
 * as its view. onCreateView then inflates the layout, binds every view, wires the clicks and
 * toolbar icon to presenter calls, and calls loadDevice when a device was given. The presenter
 * reaches the bound views through the getters. The fragment calls start on resume and stop on
 * pause.
 */
package com.brarera.iqos.main.fragments.device.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.store.PMIAPPM05578.R;

public class DeviceAboutFragment extends BaseFragment implements DeviceAboutView {
    private ConfigurableTextView chargerCodeValue;
    private ConfigurableTextView chargerFirmwareValue;
    private ConfigurableTextView holderCodeValue;
    private ConfigurableTextView holderFirmwareValue;
    private ConfigurableTextView chargerRegistrationButton;
    private ConfigurableTextView holderRegistrationButton;
    private ConfigurableTextView chargerTitle;
    private ConfigurableTextView chargerRegistrationValue;
    private ConfigurableTextView holderRegistrationValue;
    private LinearLayout holderLayout;
    private LinearLayout chargerRegistrationContainer;
    private LinearLayout holderRegistrationContainer;
    private LinearLayout chargerFirmwareLayout;
    private LinearLayout holderFirmwareLayout;
    /**
     * Created in onCreate, so it already exists when onCreateView, the click handlers and the
     * lifecycle callbacks call it.
     */
    private DeviceAboutPresenter presenter;

    public DeviceAboutFragment() {
        super.tag = "DEVICE_ABOUT";
    }

    private void onHolderRegistrationClick(View v) {
        presenter.onHolderRegistrationClick();
    }

    /**
     * These getters map interface names onto views bound in onCreateView, and they return null
     * before that runs: getDeviceName gives the charger code view, getDeviceModel the charger
     * firmware view, getChildDeviceName the holder code view.
     */
    @Override
    public ConfigurableTextView getDeviceName() {
        return chargerCodeValue;
    }

    @Override
    public ConfigurableTextView getDeviceModel() {
        return chargerFirmwareValue;
    }

    @Override
    public ConfigurableTextView getChildDeviceName() {
        return holderCodeValue;
    }

    @Override
    public ConfigurableTextView getFirmwareVersion() {
        return holderFirmwareValue;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this lets the presenter read views through the getters, and it must happen here
        // so loadDevice in onCreateView has a presenter to call.
        presenter = new DeviceAboutPresenterImpl(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_about, container, false);

        // With no arguments or no "device" entry, device stays null, so the toolbar title is not
        // set and loadDevice is never called.
        DeviceInfo device = null;
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // An entry that is not a DeviceInfo makes this cast throw ClassCastException.
            device = (DeviceInfo) bundle.getSerializable("device");
        }


        chargerCodeValue = (ConfigurableTextView) view.findViewById(R.id.about_charger_codentify_value);
        chargerFirmwareValue = (ConfigurableTextView) view.findViewById(R.id.about_charger_firmware_value);
        holderLayout = (LinearLayout) view.findViewById(R.id.about_holder_layout);
        holderCodeValue = (ConfigurableTextView) view.findViewById(R.id.about_holder_codentify_value);
        holderFirmwareValue = (ConfigurableTextView) view.findViewById(R.id.about_holder_firmware_value);
        chargerRegistrationButton = (ConfigurableTextView) view.findViewById(R.id.charger_registration_button);
        holderRegistrationButton = (ConfigurableTextView) view.findViewById(R.id.holder_registration_button);
        // Each listener forwards to a private handler that only calls the matching presenter
        // method.
        chargerRegistrationButton.setOnClickListener(v -> onChargerRegistrationClick(v));
        holderRegistrationButton.setOnClickListener(v -> onHolderRegistrationClick(v));
        chargerRegistrationValue = (ConfigurableTextView) view.findViewById(R.id.charger_registration_value);
        holderRegistrationValue = (ConfigurableTextView) view.findViewById(R.id.holder_registration_value);
        chargerRegistrationContainer = (LinearLayout) view.findViewById(R.id.charger_registration_container);
        holderRegistrationContainer = (LinearLayout) view.findViewById(R.id.holder_registration_container);
        chargerFirmwareLayout = (LinearLayout) view.findViewById(R.id.about_charger_firmware_layout);
        holderFirmwareLayout = (LinearLayout) view.findViewById(R.id.about_holder_firmware_layout);
        chargerTitle = (ConfigurableTextView) view.findViewById(R.id.about_charger_title);
        setToolbarIcon(R.drawable.back);
        setToolbarIconClickListener(this::onBackClick);
        setActionButtonVisible(false);

        // This comes after every view is bound, because the presenter may read any of them through
        // the getters during loadDevice.
        if (device != null) {
            setToolbarTitle(device.getName());
            presenter.loadDevice(device);
        }

        return view;
    }

    private void onBackClick(View view) {
        presenter.goBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with start in onResume, so presenter work is bounded by the period the fragment is
        // resumed.
        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs after onCreateView, so loadDevice has already been called
        // when a device was passed.
        presenter.start();
    }

    private void onChargerRegistrationClick(View v) {
        presenter.onChargerRegistrationClick();
    }

    @Override
    public ConfigurableTextView getRegisterButton() {
        return chargerRegistrationButton;
    }

    @Override
    public ConfigurableTextView getChildRegisterButton() {
        return holderRegistrationButton;
    }

    /**
     * getRegistrationStatus gives the charger registration value and getChildRegistrationStatus
     * the holder one.
     */
    @Override
    public ConfigurableTextView getRegistrationStatus() {
        return chargerRegistrationValue;
    }

    @Override
    public ConfigurableTextView getChildRegistrationStatus() {
        return holderRegistrationValue;
    }

    /**
     * The carousel section is the holder registration container, while the settings section below
     * is the charger one.
     */
    @Override
    public LinearLayout getCarouselSection() {
        return holderRegistrationContainer;
    }

    @Override
    public LinearLayout getSettingsSection() {
        return chargerRegistrationContainer;
    }

    /**
     * The charger section is the holder layout, the firmware section the charger firmware layout,
     * and the firmware details section the holder firmware layout.
     */
    @Override
    public LinearLayout getChargerSection() {
        return holderLayout;
    }

    @Override
    public LinearLayout getFirmwareSection() {
        return chargerFirmwareLayout;
    }

    @Override
    public LinearLayout getFirmwareDetailsSection() {
        return holderFirmwareLayout;
    }

    @Override
    public ConfigurableTextView getTitleView() {
        return chargerTitle;
    }
}

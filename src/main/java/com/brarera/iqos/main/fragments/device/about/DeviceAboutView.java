/*
 * Lists the widgets the about-screen presenter reads and writes: text fields for the charger and
 * holder names, model, firmware, registration labels and buttons, plus the layout sections it
 * shows or hides.
 */
package com.brarera.iqos.main.fragments.device.about;

import android.widget.LinearLayout;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface DeviceAboutView extends ViewContract {
    ConfigurableTextView getDeviceName();

    ConfigurableTextView getDeviceModel();

    ConfigurableTextView getChildDeviceName();

    ConfigurableTextView getFirmwareVersion();

    ConfigurableTextView getRegisterButton();

    ConfigurableTextView getChildRegisterButton();

    ConfigurableTextView getRegistrationStatus();

    ConfigurableTextView getChildRegistrationStatus();

    /**
     * Holds the holder rows, which the presenter shows or hides together as one block.
     */
    LinearLayout getCarouselSection();

    LinearLayout getSettingsSection();

    LinearLayout getChargerSection();

    LinearLayout getFirmwareSection();

    LinearLayout getFirmwareDetailsSection();

    ConfigurableTextView getTitleView();
}

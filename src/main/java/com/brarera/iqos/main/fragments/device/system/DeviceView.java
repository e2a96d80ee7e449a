/*
 * Contract through which the presenter reaches the widgets it changes on the system screen:
 * firmware row and status, device name text, and reset and remove buttons.
 */
package com.brarera.iqos.main.fragments.device.system;

import android.widget.LinearLayout;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface DeviceView extends ViewContract {

    LinearLayout getFirmwareUpdateContainer();
    ConfigurableTextView getFirmwareUpdateStatus();
    ConfigurableTextView getEditDeviceDescription();
    ConfigurableButton getResetButton();
    ConfigurableButton getRemoveButton();

}

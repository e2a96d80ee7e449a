/*
 * Declares the widgets that DeviceDetailFragment exposes to its presenter, on top of the
 * ViewContract base: one getter for each row, button, text, progress bar or switch on the device
 * detail screen. The interface is package-private, so only classes in this package can implement
 * or refer to it. The fragment returns its own widget fields, so the getters yield null until its
 * layout has been inflated.
 */
package com.brarera.iqos.main.fragments.device.detail;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.obdefen.support.configurable.views.ConfigurableViewWithState;
import com.obdefen.support.configurable.views.SwitchWithTitle;
import com.brarera.iqos.presenter.ViewContract;

interface DeviceDetailView extends ViewContract {

    /**
     * Locate-device row: its container, its progress indicator and its description text.
     */
    ConstraintLayout getLocateDeviceLayout();

    ProgressBar getLocateDeviceProgress();

    ConfigurableTextView getLocateDeviceDescription();

    /**
     * Cleaning row, built the same way as the locate-device row: container, progress bar and
     * description.
     */
    ConstraintLayout getCleaningModLayout();

    ProgressBar getCleaningModProgress();

    ConfigurableTextView getCleaningModDescription();

    LinearLayout getEditDeviceLayout();

    ConfigurableTextView getEditDeviceDescription();

    ConfigurableButton getResetButton();

    ConfigurableButton getRemoveButton();

    View getChargerBatteryLayout();

    ConfigurableButton getRestoreDefaultsButton();

    ConfigurableButton getLearnMoreButton();

    ConfigurableButton getAboutButton();

    View getConnectedCareLayout();

    ConfigurableTextView getConnectedCareStatus();

    ConfigurableButton getPairButton();

    ConfigurableButton getQureButton();

    /**
     * Charger and holder status, the update and notification counters, and the five switches
     * follow. In the fragment, the click listener of each switch sits on its inner SwitchCompat
     * rather than on the SwitchWithTitle wrapper.
     */
    ConfigurableTextView getChargerDisconnectedText();
    ConfigurableTextView getChargerBatteryText();
    ConfigurableViewWithState getChargerBatteryIcon();
    LinearLayout getHolderStatusLayout();
    ConfigurableTextView getHolderStatusText();
    LinearLayout getNotificationsLayout();
    ConfigurableTextView getNotificationCount();
    LinearLayout getSystemLayout();
    ConfigurableTextView getSystemUpdateCount();
    LinearLayout getHeatingStatusLayout();
    SwitchWithTitle getPreheatSwitch();
    SwitchWithTitle getHeatSwitch();
    SwitchWithTitle getBeginEndSwitch();
    SwitchWithTitle getEndSwitch();
    SwitchWithTitle getVibrationSwitch();
    ConfigurableTextView getNameText();
    LinearLayout getFirmwareUpdateLayout();


}

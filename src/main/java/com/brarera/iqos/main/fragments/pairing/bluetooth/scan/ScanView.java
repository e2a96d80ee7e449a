package com.brarera.iqos.main.fragments.pairing.bluetooth.scan;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.main.fragments.devicechooser.DeviceChooserFragment;
import com.brarera.iqos.presenter.ViewContract;

/**
 * What the Bluetooth pairing presenter needs from the scan screen: popups, content transitions and
 * the step widgets. showLocationDialog returns whether its popup key is configured.
 * isInstanceStateSaved reports whether instance state has been saved since the last resume.
 */
interface ScanView extends ViewContract {
    void showMultipleDevicesDialog(NegativeClickListener nl, DialogInterface.OnClickListener cl);
    void showNoDeviceDialog(NegativeClickListener nl, DialogInterface.OnClickListener cl, boolean vespucci);
    boolean showLocationDialog(PositiveClickListener p);
    void showPairingFailedDialog(NegativeClickListener nl, DialogInterface.OnClickListener cl);
    void hideContent();
    void showContent();
    ImageView getAnimationContainer();
    ImageView getImageContainer();
    ConfigurableTextView getTitleText();
    ConfigurableTextView getDescriptionText();
    ConfigurableTextView getNextButtonTitle();
    boolean isInstanceStateSaved();
    void showBluetoothUnsupported();
    ConfigurableTextView getExplanationText();
    DeviceChooserFragment getChooserFragment();
    View getChooserContainer();
    View getNextButtonContainer();
    LinearLayout getButtonsContainer();
    View getProgressBar();
}

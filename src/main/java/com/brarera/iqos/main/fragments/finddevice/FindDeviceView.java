/*
 * Widgets the find-device presenter changes: the title and description texts, the checkable action
 * button, the Lottie animation and the status indicator. All are null until the fragment's
 * onCreateView runs.
 */
package com.brarera.iqos.main.fragments.finddevice;

import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.obdefen.support.configurable.views.CheckableConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface FindDeviceView extends ViewContract {

    ConfigurableTextView getTitle();

    CheckableConfigurableButton getActionButton();

    LottieAnimationView getAnimation();

    ConfigurableTextView getDescription();

    ProgressBar getStatusIndicator();
}

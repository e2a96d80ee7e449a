/*
 * Contract for a device screen view that hands a presenter its status text, primary and secondary
 * buttons, device image, header and footer views and list, on top of what ActivityProvider
 * declares.
 */
package com.brarera.iqos.main.fragments.device.connectedcare;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ActivityProvider;

public interface DeviceScreenView extends ActivityProvider {

    ConfigurableTextView getStatusText();

    ConfigurableButton getPrimaryButton();

    ImageView getDeviceImage();

    View getHeaderView();

    View getFooterView();

    RecyclerView getRecyclerView();

    ConfigurableButton getSecondaryButton();

}

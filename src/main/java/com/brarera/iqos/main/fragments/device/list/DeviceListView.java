/*
 * Views the device list fragment exposes so its presenter can drive the pager, indicator, name
 * label, bottom sheet and empty state directly.
 */
package com.brarera.iqos.main.fragments.device.list;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;
import com.brarera.iqos.views.ViewPagerIndicator;

public interface DeviceListView extends ViewContract {
    View getNoDevicesView();

    ViewPager getViewPager();

    ConfigurableTextView getDeviceNameView();

    View getDeviceNameContainer();

    RelativeLayout getNewDesignView();

    ViewPagerIndicator getPagerIndicator();

    BottomSheetBehavior getBottomSheetBehavior();

    /**
     * DeviceListFragment declares no such method, so its base class supplies it.
     */
    FragmentManager getChildFragmentManager();

    ImageView getNotificationImage();
}

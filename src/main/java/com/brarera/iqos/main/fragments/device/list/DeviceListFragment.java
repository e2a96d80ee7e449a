/*
 * Builds the device list screen once and lets a DeviceListPresenterImpl drive it through the
 * DeviceListView getters, forwarding lifecycle calls, add and store clicks, bottom sheet slide and
 * state changes, and the first completed layout. The inflated root is kept in rootView, so later
 * onCreateView calls return the same tree without wiring it again. The bottom sheet starts hidden.
 */
package com.brarera.iqos.main.fragments.device.list;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.views.ViewPagerIndicator;
import com.brarera.store.PMIAPPM05578.R;

public class DeviceListFragment extends BaseFragment implements DeviceListView {

    private View rootView;
    private View noDevicesView;
    private RelativeLayout newDesignView;
    private ViewPager viewPager;
    private ViewPagerIndicator pagerIndicator;
    private ConfigurableTextView deviceNameView;
    private View deviceNameContainer;
    private ImageView notificationImage;

    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Created with the fragment as its view before any view exists; the getters return null until
     * onCreateView has run.
     */
    private DeviceListPresenter presenter = new DeviceListPresenterImpl(this);

    public DeviceListFragment() {
        super();
        screenName = "DEVICE_LIST";
    }

    private void onStoreClick(View view) {
        presenter.onStoreClick();
    }

    private void onAddDeviceClick(View view) {
        presenter.onAddDeviceClick();
    }

    @Override
    public void onVisibilityChange(final boolean visible) {
        super.onVisibilityChange(visible);
    }

    @Override
    public View getNoDevicesView() {
        return noDevicesView;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public ConfigurableTextView getDeviceNameView() {
        return deviceNameView;
    }

    @Override
    public View getDeviceNameContainer() {
        return deviceNameContainer;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflation and wiring happen only on the first call; later calls return the cached tree
        // with its listeners and bottom sheet state as they were.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device, container, false);
            noDevicesView = rootView.findViewById(R.id.no_devices);

            newDesignView = rootView.findViewById(R.id.new_design);

            deviceNameView = rootView.findViewById(R.id.device_name);
            deviceNameContainer = rootView.findViewById(R.id.device_name_container);

            viewPager = rootView.findViewById(R.id.device_view_pager);
            pagerIndicator = rootView.findViewById(R.id.pager_indicator);
            notificationImage = rootView.findViewById(R.id.notification_image);

            pagerIndicator.setViewPager(viewPager, true);

            // The no-devices panel has its own add and store buttons, wired to the presenter here
            // rather than through the adapter's add page.
            rootView.findViewById(R.id.no_device_add_image).setOnClickListener(this::onAddDeviceClick);
            rootView.findViewById(R.id.no_device_store).setOnClickListener(this::onStoreClick);


            // device_detail_frame must carry a BottomSheetBehavior in the layout, or from()
            // throws.
            bottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.device_detail_frame));

            // slideOffset and newState go to the presenter unchanged; it decides what they mean
            // for the screen.
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(final View bottomSheet, final float slideOffset) {
                    presenter.onSheetSlide(slideOffset);
                }

                @Override
                public void onStateChanged(final View bottomSheet, final int newState) {
                    presenter.onSheetStateChange(newState);
                }
            });

            // 5 is the hidden sheet state
            bottomSheetBehavior.setState(5);

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes onLayoutReady run once, after the first
                    // layout pass when view sizes are known.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    presenter.onLayoutReady();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is paused after the base fragment, as it is resumed after it in onResume.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the presenter can already use every getter.
        presenter.onViewCreated();
    }

    @Override
    public RelativeLayout getNewDesignView() {
        return newDesignView;
    }

    @Override
    public ViewPagerIndicator getPagerIndicator() {
        return pagerIndicator;
    }

    @Override
    public BottomSheetBehavior getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    @Override
    public ImageView getNotificationImage() {
        return notificationImage;
    }
}

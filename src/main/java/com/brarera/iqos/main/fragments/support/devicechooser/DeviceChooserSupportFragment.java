/*
 * Support screen that embeds the device carousel fragment as a child and forwards a chosen device
 * to the presenter, which opens that device's question list. The presenter is built in onCreate,
 * before any view exists. The toolbar back icon is wired again each time the view is created.
 */
package com.brarera.iqos.main.fragments.support.devicechooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class DeviceChooserSupportFragment extends BaseFragment implements DeviceChooserView {

    // Logic
    private DeviceChooserPresenter             presenter;
    /**
     * Kept across view recreation while this fragment instance lives, so the child is added only
     * once.
     */
    private com.brarera.iqos.main.fragments.devicechooser.DeviceChooserFragment carouselFragment;

    public DeviceChooserSupportFragment() {
        screenName = "DEVICE_CHOOSER_SUPPORT";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DeviceChooserPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.device_chooser_support, container, false);

        if (carouselFragment == null) {
            Bundle args = new Bundle();
            // Passes KEY_IGNORE_SOYUZ to the carousel fragment through its arguments.
            args.putBoolean("KEY_IGNORE_SOYUZ", true);
            carouselFragment = com.brarera.iqos.main.fragments.devicechooser.DeviceChooserFragment.newInstance(this::onDeviceSelected, args);

            // Uses replace rather than add, so the frame holds only this child.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.device_carousel_frame, carouselFragment)
                    .commit();
        }

        setNavigationIcon(R.drawable.back);
        setBackDisabled(false);

        // The toolbar back icon calls pressBack through this handler.
        setNavigationListener(this::onSupportClicked);

        return root;
    }

    // Private
    //
    private void onSupportClicked(View view) {
        presenter.pressBack();
    }

    private void onDeviceSelected(String device) {
        presenter.showDeviceQuestions(device);
    }
}

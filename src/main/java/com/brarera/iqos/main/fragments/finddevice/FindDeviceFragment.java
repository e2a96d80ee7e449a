/*
 * Shows the find-device screen for the DeviceInfo passed under the "device" argument and hands the
 * vibrate toggle and lifecycle events to a presenter. onCreateView looks up the title, action
 * button, Lottie animation, description and status indicator, sets a back icon in the toolbar,
 * then gives the device to the presenter. onResume and onPause start and stop the presenter. The
 * toolbar back icon calls the activity's onBackPressed directly, not the presenter.
 */
package com.brarera.iqos.main.fragments.finddevice;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.obdefen.support.configurable.views.CheckableConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.store.PMIAPPM05578.R;

public class FindDeviceFragment extends BaseFragment implements FindDeviceView {

    {
        screenName = "FIND_DEVICE";
    }

    /**
     * Built with the fragment; its view getters return null until onCreateView assigns the fields.
     */
    private FindDevicePresenter presenter = new FindDevicePresenterImpl(this);

    private ConfigurableTextView title;
    private CheckableConfigurableButton actionButton;
    private LottieAnimationView animation;
    private ConfigurableTextView description;
    private ProgressBar statusIndicator;

    private void onBackClick(View view) {
        // getActivity returns null once the fragment is detached, and the tap then does nothing.
        Activity activity = getActivity();

        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void onActionClick(View view) {
        presenter.toggleVibrate();
    }

    @Override
    public ConfigurableTextView getTitle() {
        return title;
    }

    @Override
    public CheckableConfigurableButton getActionButton() {
        return actionButton;
    }

    @Override
    public LottieAnimationView getAnimation() {
        return animation;
    }

    @Override
    public ConfigurableTextView getDescription() {
        return description;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Missing arguments or a missing "device" entry give null, and the presenter's resume then
        // leaves the screen.
        DeviceInfo deviceInfo = args != null ? (DeviceInfo) args.getSerializable("device") : null;

        View view = inflater.inflate(R.layout.find_device, container, false);

        title = (ConfigurableTextView) view.findViewById(R.id.title);

        actionButton = (CheckableConfigurableButton) view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this::onActionClick);

        animation = (LottieAnimationView) view.findViewById(R.id.start_find_animation);
        description = (ConfigurableTextView) view.findViewById(R.id.description);
        statusIndicator = (ProgressBar) view.findViewById(R.id.status_indicator);

        setToolbarIcon(R.drawable.back);
        setToolbarIconClickListener(this::onBackClick);
        setToolbarMenuVisible(false);
        setToolbarTitle("DEVICE_DETAIL_LOCATE_DEVICE_TITLE");

        // Set in onCreateView, before onResume, which is where the presenter registers for plug
        // changes and picks the idle or finding look.
        presenter.setDevice(deviceInfo);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the presenter's plug listener while paused; onResume registers it again.
        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public ProgressBar getStatusIndicator() {
        return statusIndicator;
    }
}

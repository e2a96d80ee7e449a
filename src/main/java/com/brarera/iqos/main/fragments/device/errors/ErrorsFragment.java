/*
 * Screen fragment that shows the error log of one known device. It reads the device from its
 * arguments and sets up the toolbar and list views only when DeviceManager lists that device as
 * known. It then hands the device, or null, to the presenter, which either fills the list or
 * navigates away. Resume and pause start and stop the presenter.
 */
package com.brarera.iqos.main.fragments.device.errors;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.ListItemFragment;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.store.PMIAPPM05578.R;

public class ErrorsFragment extends ListItemFragment implements ErrorsView {

    private RecyclerView errorsList;
    private ConfigurableTextView emptyView;

    /**
     * Created with the fragment itself as its view, so presenter calls reach the fields that
     * onCreateView sets.
     */
    private ErrorsPresenter presenter = new ErrorsPresenterImpl(this);

    public ErrorsFragment() {
        screenName = "DEVICE_ERRORS";
    }

    private void onMenuClick(View v) {
        presenter.showMenu(v);
    }

    private void onBackClick(View v) {
        presenter.onBack();
    }

    @Override
    public RecyclerView getErrorsRecyclerView() {
        return errorsList;
    }

    @Override
    public ConfigurableTextView getEmptyView() {
        return emptyView;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View returnView = inflater.inflate(R.layout.device_errors, container, false);

        final Bundle args = getArguments();
        DeviceInfo deviceInfo = null;
        if (args != null) {
            deviceInfo = (DeviceInfo) args.getSerializable("device");
        }
        // An unknown device is treated like a missing one: the views stay unset, and
        // setDevice(null) makes the presenter send the device list event.
        if (deviceInfo != null) {

            if (DeviceManager.getInstance().getKnownDevices().contains(deviceInfo)) {
                setupToolbar();
                setToolbarTitle(deviceInfo.getName());
                setToolbarIcon(R.drawable.back);
                setShowBack(false);
                setBackListener(this::onBackClick);
                setMenuListener(this::onMenuClick);

                this.errorsList = returnView.findViewById(R.id.errors_rv);
                // With no item animator, row rebinds after clicks and removals after swipes happen
                // without animation.
                this.errorsList.setItemAnimator(null);
                emptyView = returnView.findViewById(R.id.notification_empty);
            } else {
                deviceInfo = null;
            }
        }
        // Must run after the list and empty views are assigned, because setDevice with a device
        // calls showErrors at once, and showErrors reads both views.
        presenter.setDevice(deviceInfo);
        return returnView;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

/*
 * Hosts the device system screen and implements DeviceView by handing its widgets to a
 * DevicePresenter created in onCreate. onCreateView reads the serializable "device" argument,
 * finds the widgets, wires clicks to presenter actions and only then passes the device to the
 * presenter. onResume and onPause are forwarded after the superclass calls. The toolbar shows a
 * back icon and, when the device has one, its name.
 */
package com.brarera.iqos.main.fragments.device.system;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.store.PMIAPPM05578.R;

public class DeviceSystemFragment extends BaseFragment implements DeviceView {

    /**
     * Set in onCreate, which runs before onCreateView, so the presenter exists when the click
     * handlers and setDevice use it.
     */
    private DeviceActions presenter;

    private View editDeviceLayout;
    private View deviceAboutContainer;
    private LinearLayout firmwareUpdateContainer;
    private ConfigurableTextView firmwareUpdateStatus;
    private ConfigurableButton resetButton;
    private ConfigurableTextView editDeviceDescription;

    private ConfigurableButton removeButton;

    private void onFirmwareUpdateClick(View view) {
        presenter.openFirmwareCheck();
    }

    private void onRemoveClick(View view) {
        presenter.unpairDevice();
    }

    private void onResetClick(View view) {
        presenter.resetDevice();
    }

    private void onAboutClick(View view) {
        presenter.openAbout();
    }

    private void onEditNameClick(View view) {
        presenter.openEditName();
    }

    private void onBackClick(View view) {
        presenter.goBack();
    }

    @Override
    public LinearLayout getFirmwareUpdateContainer() {
        return firmwareUpdateContainer;
    }

    @Override
    public ConfigurableTextView getFirmwareUpdateStatus() {
        return firmwareUpdateStatus;
    }

    @Override
    public ConfigurableButton getRemoveButton() {
        return removeButton;
    }

    @Override
    public ConfigurableTextView getEditDeviceDescription() {
        return editDeviceDescription;
    }

    @Override
    public ConfigurableButton getResetButton() {
        return resetButton;
    }

    public DeviceSystemFragment() {
        screenName = "SYSTEM";
    }

    /**
     * Must run after the widgets are looked up in onCreateView; until then these fields are null.
     */
    private void bindClickListeners() {
        editDeviceLayout.setOnClickListener(v -> onEditNameClick(v));
        deviceAboutContainer.setOnClickListener(v -> onAboutClick(v));
        resetButton.setOnClickListener(v -> onResetClick(v));
        removeButton.setOnClickListener(v -> onRemoveClick(v));
        firmwareUpdateContainer.setOnClickListener(v -> onFirmwareUpdateClick(v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DevicePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing "device" key leave this null, and the presenter then
        // disables reset, remove and the firmware row.
        DeviceInfo device = null;
        Bundle extras = getArguments();
        if (extras != null) {
            device = (DeviceInfo)extras.getSerializable("device");
        }

        View view = inflater.inflate(R.layout.fragment_system, container, false);

        editDeviceLayout = view.findViewById(R.id.edit_device_layout);
        editDeviceDescription = (ConfigurableTextView) view.findViewById(R.id.edit_device_description);
        deviceAboutContainer = view.findViewById(R.id.device_about_container);
        resetButton = view.findViewById(R.id.device_reset);
        removeButton = view.findViewById(R.id.device_remove);
        firmwareUpdateContainer = view.findViewById(R.id.firmware_update_container);
        firmwareUpdateStatus = view.findViewById(R.id.firmware_update_status);

        bindClickListeners();
        // Comes after the lookups because the presenter's refresh writes to these widgets straight
        // away.
        presenter.setDevice(device);

        setToolbarIcon(R.drawable.back);
        setToolbarIconClickListener(v -> onBackClick(v));
        // The title is set only when a name exists, otherwise the toolbar keeps its current title.
        if (device != null && device.getName() != null)
            setToolbarTitle(device.getName());
        setToolbarActionVisible(false);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
}

/*
 * Declares the presenter calls of a device system screen: setDevice hands over the device,
 * onResume and onPause follow the lifecycle, the rest are single user actions.
 */
package com.brarera.iqos.main.fragments.device.system;

import com.brarera.iqos.reader.storage.device.DeviceInfo;

/**
 * What DeviceSystemFragment asks of its presenter.
 */
public interface DeviceActions {

    void setDevice(DeviceInfo device);

    void onResume();

    void onPause();

    void openFirmwareCheck();

    void openEditName();

    void openAbout();

    void resetDevice();

    void unpairDevice();

    void goBack();
}

/*
 * Lifecycle and user actions the find-device screen hands to its presenter.
 */
package com.brarera.iqos.main.fragments.finddevice;

import com.brarera.iqos.reader.storage.device.DeviceInfo;

public interface FindDevicePresenter {

    void stop();

    void setDevice(DeviceInfo deviceInfo);

    void resume();

    void toggleVibrate();
}

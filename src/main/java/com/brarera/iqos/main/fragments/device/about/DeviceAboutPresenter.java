/*
 * Lifecycle, device loading, registration-click and back-navigation calls that DeviceAboutFragment
 * makes on its presenter.
 */
package com.brarera.iqos.main.fragments.device.about;

import com.brarera.iqos.reader.storage.device.DeviceInfo;

public interface DeviceAboutPresenter {

    void start();

    void loadDevice(DeviceInfo device);

    void stop();

    void onChargerRegistrationClick();

    void goBack();

    void onHolderRegistrationClick();
}

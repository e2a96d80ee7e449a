package com.brarera.iqos.main.fragments.support.devicechooser;

/**
 * Opens the FAQ list for a device, or calls pressBack.
 */
public interface DeviceChooserPresenter {
    void showDeviceQuestions(String device);
    void pressBack();
}

package com.brarera.iqos.main.fragments.device.registration;

import com.brarera.iqos.reader.storage.device.DeviceInfo;

/**
 * Drives the registration details screen. setDevice must be called before refresh or unregister.
 */
public interface RegistrationPresenter {

    /**
     * Unregister the device.
     */
    void unregister();

    /**
     * Refresh registration details.
     */
    void refresh();

    /**
     * Sets the device.
     */
    void setDevice(final DeviceInfo device);

    /**
     * Goes back.
     */
    void pressBack();
}

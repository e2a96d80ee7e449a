/*
 * Actions the cleaning fragment forwards to its presenter; the fragment calls setDevice before
 * start.
 */
package com.brarera.iqos.main.fragments.cleaning;

import com.brarera.iqos.reader.storage.device.DeviceInfo;

public interface CleaningPresenter {

    void start();

    void setDevice(DeviceInfo device, boolean cleaningActive);

    void stop();

    void startCleaning();

    void goBack();
}

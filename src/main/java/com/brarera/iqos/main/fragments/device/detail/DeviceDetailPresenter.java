/*
 * Implementations are handed the selected device first, then get paired onStart and onStop calls,
 * and the other methods react to taps on the detail screen.
 */
package com.brarera.iqos.main.fragments.device.detail;

import android.view.View;

import com.brarera.iqos.reader.storage.device.DeviceInfo;

/**
 * What DeviceDetailFragment asks of its presenter: the device, the lifecycle and the taps.
 */
interface DeviceDetailPresenter {

    /**
     * Call before onStart, because the implementation sets the error repeat interval here.
     */
    void setDevice(DeviceInfo selected);

    void onStart();

    void onStop();

    void onBackClicked();

    void onVibrationSwitchClicked(View view);

    void onHolderSwitchClicked(View view);

    void openDeviceErrors();

    void openFindDevice();

    void startCleaning();

    void editName();

    void openAbout();

    void resetDevice();

    void unpairDevice();

    void openHelpReconnect();

    void openPairing();

    void restoreVibration();

    void chooseDevice();

    void openHelp();

    void openConnectedCare();

    void openSystem();
}

/*
 * Operations the add-device splash fragment calls on its presenter.
 */
package com.brarera.iqos.main.fragments.addevicesplash;

public interface AddDeviceSplashPresenter {

    void start();

    void checkPairedDevices();

    void enableTouches();

    void animateToDeviceList();

    void animateToScan();

}

/*
 * Events the device list fragment forwards: lifecycle, add and store clicks, first layout, bottom
 * sheet changes.
 */
package com.brarera.iqos.main.fragments.device.list;

interface DeviceListPresenter {
    void onPause();

    void onViewCreated();

    void onResume();

    void onAddDeviceClick();

    void onStoreClick();

    void onLayoutReady();

    void onSheetStateChange(int newState);

    void onSheetSlide(float slideOffset);
}

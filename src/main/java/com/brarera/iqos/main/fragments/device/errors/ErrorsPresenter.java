/*
 * Operations the errors screen calls on its presenter: lifecycle, toolbar menu, back navigation
 * and choosing the device.
 */
package com.brarera.iqos.main.fragments.device.errors;

import android.view.View;

import com.brarera.iqos.reader.storage.device.DeviceInfo;

public interface ErrorsPresenter {

    void onStart();

    void showMenu(View v);

    void setDevice(DeviceInfo device);

    void onStop();

    void onBack();
}

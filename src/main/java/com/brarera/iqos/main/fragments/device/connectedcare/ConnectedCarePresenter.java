/*
 * Contract for presenters: load a charger device, then receive the fragment's clicks and
 * pause/resume calls.
 */
package com.brarera.iqos.main.fragments.device.connectedcare;

import com.brarera.iqos.reader.storage.device.ChargerDevice;

public interface ConnectedCarePresenter {

    void loadDevice(ChargerDevice device);

    void pressBack();
    void onInboxClick();
    void onCareClick();

    void pause();
    void resume();
}

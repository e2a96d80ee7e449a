/*
 * Runs firmware checks on the IntentService worker thread. When an auth token is stored, it builds
 * and starts one FirmwareCheckTask for each charger the DeviceManager reports. The charger is the
 * firmware source, and its holder, when one is attached, is the version source.
 */
package com.brarera.iqos.helpers.firmware;

import android.app.IntentService;
import android.content.Intent;

import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.fragments.firmwarecheck.FirmwareCheckTask;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.utils.DeviceManager;

public class FirmwareCheckService extends IntentService {

    public FirmwareCheckService() {
        super("FirmwareCheckService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an auth token nothing is checked, and the intent is simply consumed.
        if (SettingsStore.getInstance().hasAuthToken()) {
            for (ChargerDevice chargerDevice : DeviceManager.getInstance().getChargers()) {
                FirmwareCheckTask.Builder builder = FirmwareCheckTask.builder()
                        .withFirmwareSource(chargerDevice);
                HolderDevice holderDevice = chargerDevice.getHolderDevice();
                // A charger with no holder still gets a task, built with only the firmware source.
                if (holderDevice != null) {
                    builder.withVersionSource(holderDevice);
                }
                FirmwareCheckTask firmwareCheckTask = builder.build();
                // The service is passed as the task's context.
                firmwareCheckTask.start(this);
            }
        }
    }
}

package com.brarera.iqos;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqossdk.connection.ble.service.BLEService;

import org.robolectric.Robolectric;

/**
 * The host's part of the app's start under Robolectric (robolectric.properties names it): where
 * Android would create BLEService and hand its binder to the app's bindService, Robolectric has to be
 * given that binder before the app binds. Everything else is IQOSApplication's own start.
 */
public class HostApplication extends IQOSApplication {

    @Override
    public void onCreate() {
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class), service.onBind(null));
        super.onCreate();
    }
}

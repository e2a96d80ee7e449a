/*
 * Starts BLEService and binds to it, keeping the instance delivered through its local binder until
 * the system reports a disconnect. getService returns null until binding completes, which is why
 * ConnectionCallback.whenServiceReady polls it.
 */
package com.brarera.iqossdk.connection.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.brarera.iqossdk.connection.ble.service.BLEService;

/**
 * {@link BleServiceConnector} BLEService connector class
 */
class BleServiceConnector {
    private static final String TAG = "a";
    private BleServiceConnection connection;
    private BLEService service;
    private Context context;

    /**
     * BleServiceConnection class
     */
    private class BleServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            BLEService.LocalBinder localBinder = (BLEService.LocalBinder) binder;
            service = localBinder.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            service = null;
        }
    }

    BleServiceConnector(Context context) {
        this.context = context;
        connection = new BleServiceConnection();
    }

    void startAndBindService() {
        Intent serviceIntent = new Intent(context, BLEService.class);

        // From O on, the service is started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

        // Flags 0 means binding does not create the service itself; it depends on the start call
        // just above.
        context.bindService(serviceIntent, connection, 0);
    }

    BLEService getService(){
        return service;
    }
}

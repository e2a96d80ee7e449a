/*
 * Process-wide entry point for connections. init builds the single instance with a USB helper, a
 * BLE service connector and a background handler thread. start launches and binds BLEService, and
 * whenServiceReady runs a task once the bound service is available. Connections put themselves
 * into the address-keyed map when ready and remove themselves on release. getInstance throws until
 * init has run, and a second init replaces the instance.
 */
package com.brarera.iqossdk.connection.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionListener;
import com.brarera.iqossdk.connection.ble.service.BLEService;

import com.annimon.stream.function.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link ConnectionCallback} Connection callback class
 */
public class ConnectionCallback {
    private static final String TAG = "b";
    private volatile static ConnectionCallback instance;
    private final List<ConnectionListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by device address. BleConnection adds an entry on READY_TO_USE and removes it in
     * release().
     */
    private ConcurrentHashMap<String, Connection> mConnections;
    private HandlerThread handlerThread;
    private boolean mStarted;
    private BleServiceConnector bleConnector;
    private UsbHelper usbHelper;

    private ConnectionCallback(Context context) {
        mConnections = new ConcurrentHashMap<>();
        usbHelper = new UsbHelper(context);
        bleConnector = new BleServiceConnector(context);
        handlerThread = new HandlerThread("ConnectionManager thread");
        // The thread's looper carries the polling retries of whenServiceReady.
        if (!handlerThread.isAlive()) {
            handlerThread.start();
        }
    }

    public static ConnectionCallback getInstance() {
        if (instance == null) {
            throw new java.lang.RuntimeException("ConnectionManager not init");
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new ConnectionCallback(context);
    }

    private void retryWhenServiceReady(final Consumer<BLEService> a) {
        whenServiceReady(a);
    }

    public void whenServiceReady(final Consumer<BLEService> a){
        // Does nothing before start(). Otherwise it runs the task immediately if the service is
        // bound, or re-checks every 200 ms on the handler thread. In the delayed case the task
        // runs on that thread, not the caller's.
        if (mStarted) {
            if (bleConnector.getService() != null) {
                a.accept(bleConnector.getService());
            } else {
                new Handler(handlerThread.getLooper()).postDelayed(() -> retryWhenServiceReady(a), 200);
            }
        }
    }

    public List<ConnectionListener> getListeners() {
        return listeners;
    }

    /**
     * Start
     */
    public void start() {
        mStarted = true;
        bleConnector.startAndBindService();
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Get active connections
     * @return result HashMap by BLE device address and Connection
     */
    public ConcurrentHashMap<String, Connection> getConnections() {
        return mConnections;
    }
}

/*
 * Manages one BLE GATT link to a device for BLEService: it opens the GATT, bonds when needed,
 * discovers services, sets up an SCP handler and command scheduler, and reports state and incoming
 * data to listeners. Control starts in initialize or checkAndConnect, which reach isConnected to
 * open the GATT. The gatt callback then moves through connection, service discovery, bonding,
 * protocol init and session start to STATE_READY_TO_USE, where the connection registers itself in
 * ConnectionCallback's address-keyed map. Reads, writes and notification setup resolve
 * characteristics only while connected or ready, and report immediate failures to scpHandler.
 * Disconnects lead to AlarmManager retries or to reconnect(), and every state change goes through
 * setState, which also informs the service.
 */
package com.brarera.iqossdk.connection.ble;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brarera.iqossdk.connection.ConnectEventBroadcastReceiver;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionDataListener;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.connection.ble.service.BLEService;
import com.brarera.iqossdk.connection.gatt.GattOperations;
import com.brarera.iqossdk.connection.manager.ConnectionCallback;
import com.brarera.iqossdk.sdk.DeviceSdk;
import com.brarera.iqossdk.sdk.DeviceType;
import com.brarera.iqossdk.sdk.callback.ScpCallback;
import com.brarera.iqossdk.sdk.scp.SCPHandler;
import com.brarera.iqossdk.sdk.scp.error.ScpHandlerException;
import com.brarera.iqossdk.sdk.scp.impl.BleSCPHandlerImpl;
import com.brarera.iqossdk.sdk.scp.impl.ScpCommandScheduler;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.parse.DeviceStatusParser;
import com.brarera.iqossdk.sdk.scp.status.parse.ScpResponse;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link BleConnection} BLE connection class
 */
@TargetApi(18)
public class BleConnection extends BleConnectionBase implements GattOperations, Serializable {
    /**
     * Retry delay in milliseconds used by scheduleRetry, which runs when a disconnect arrives with
     * a status other than GATT_SUCCESS or 133.
     */
    private final static long RECONNECT_RETRY_INTERVAL = 5000;
    /**
     * Longer retry delay in milliseconds. It is used after GATT_SUCCESS or 133 disconnects, after
     * failed protocol setup, and as the fallback alarm in checkAndConnect and isReady.
     */
    private final static long LONG_RECONNECT_RETRY_INTERVAL = 15000;
    private final Handler mainHandler;
    private final BluetoothDevice device;
    /**
     * Runs on the looper passed to the constructor and carries the delayed service lookup, the
     * session start and the reconnect task. release() drops every pending message on it.
     */
    private final Handler gattHandler;
    private final BLEService service;
    /**
     * Set only by initBluetooth once an adapter is obtained and cleared by release(). isConnected
     * re-runs initBluetooth while it is false.
     */
    private boolean adapterReady;
    // Holds a reference to the bluetoothGatt
    private BluetoothGatt bluetoothGatt;
    /**
     * Volatile because it is written from GATT binder callbacks, handlers and the constructor, and
     * read without the object lock.
     */
    private volatile ConnectionState connectionState;
    /**
     * Only close() sets it, and nothing here clears it. Once set, any connection change that is
     * not a successful connect just becomes DISCONNECTED with no retry alarm.
     */
    private boolean userDisconnected;
    private String name;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Routes by lowercased UUID. The first two UUIDs go straight to scpHandler. The status
            // UUID is parsed with the current deviceType, which is still null until getConnection
            // assigns it. The notification UUID is wrapped as an ScpResponse for listeners.
            byte[] datas = characteristic.getValue();
            String uuid = characteristic.getUuid().toString().toLowerCase();
            if (uuid.equalsIgnoreCase("e16c6e20-b041-11e4-a4c3-0002a5d5c51b") ||
                    uuid.equals("15c32c40-b042-11e4-a643-0002a5d5c51b")) {
                scpHandler.onCharacteristicChanged(datas, uuid);
            } else if (uuid.equalsIgnoreCase("ecdfa4c0-b041-11e4-8b67-0002a5d5c51b")) {
                final DeviceStatusParser response = new DeviceStatusParser(datas, deviceType);
                if (!response.isValid()) {
                    // An invalid notified status triggers a read of the same characteristic; that
                    // read's result is dispatched in onCharacteristicRead only if it parses as
                    // valid.
                    readCharacteristic("ecdfa4c0-b041-11e4-8b67-0002a5d5c51b");
                } else {
                    dispatchDeviceInfo(response);
                }
            } else if (uuid.equalsIgnoreCase("f8a54120-b041-11e4-9be7-0002a5d5c51b")) {
                ScpResponse response = new ScpResponse(datas);
                dispatchNotification(response);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            boolean result = status == BluetoothGatt.GATT_SUCCESS;
            byte[] datas = characteristic.getValue();
            String uuid = characteristic.getUuid().toString();
            // Only e16c… (when scpHandler exists) and 04941060… fall through to scpHandler at the
            // end. Status and notification reads go to listeners instead, and any other UUID is
            // dropped.
            if (uuid.equalsIgnoreCase("e16c6e20-b041-11e4-a4c3-0002a5d5c51b")) {
                if (scpHandler == null) {
                    return;
                }
            } else if (uuid.equalsIgnoreCase("ecdfa4c0-b041-11e4-8b67-0002a5d5c51b")) {
                DeviceStatusParser response = new DeviceStatusParser(datas, deviceType);
                if (response.isValid()) {
                    dispatchDeviceInfo(response);
                }
                return;
            } else if (uuid.equalsIgnoreCase("f8a54120-b041-11e4-9be7-0002a5d5c51b")) {
                ScpResponse response = new ScpResponse(datas);
                dispatchNotification(response);
                return;
            } else if (!uuid.equalsIgnoreCase("04941060-b042-11e4-8bf6-0002a5d5c51b")) {
                return;
            }
            scpHandler.onCharacteristicRead(result, datas, characteristic.getUuid().toString().toLowerCase());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString().toLowerCase();
            if ("04941060-b042-11e4-8bf6-0002a5d5c51b".equals(uuid)) {
            } else {
            }
            // Every write result is forwarded, whatever the UUID. The handler receives the
            // lowercased UUID.
            boolean result = status == BluetoothGatt.GATT_SUCCESS;
            if (scpHandler != null) {
                scpHandler.onCharacteristicWrite(result, uuid);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                gatt.readRemoteRssi();
            }
            // The successful-connect case is checked before userDisconnected, so a late connect
            // after close() still moves to CONNECTED and starts service discovery.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            	/* start service discovery */
                setState(ConnectionState.STATE_CONNECTED);
                bluetoothGatt.discoverServices();
            } else if (userDisconnected) {
                setState(ConnectionState.STATE_DISCONNECTED);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                setState(ConnectionState.STATE_DISCONNECTED);
                // Example trace: status 133 schedules a 15 s alarm and leaves reconnecting
                // untouched, so a pending reconnect runs right away. Status 8 goes through
                // scheduleRetry, which clears reconnecting, so the check below is skipped.
                if (status == BluetoothGatt.GATT_SUCCESS
                        || status == 133) {
                    scheduleLongRetry();
                } else {
                    scheduleRetry();
                }
                if (reconnecting) {
                    reconnecting = false;
                    reconnect();
                }
            }
        }

        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            String uuid = characteristic.getUuid().toString().toLowerCase();
            boolean result = status == BluetoothGatt.GATT_SUCCESS;
            if (uuid.equalsIgnoreCase("e16c6e20-b041-11e4-a4c3-0002a5d5c51b")) {
                if (scpHandler != null) {
                    scpHandler.onDescriptorWrite(result, uuid);
                }
            } else if (uuid.equalsIgnoreCase("15c32c40-b042-11e4-a643-0002a5d5c51b")) {
                if (scpHandler != null) {
                    scpHandler.onDescriptorWrite(result, uuid);
                }
            } else if (uuid.equalsIgnoreCase("ecdfa4c0-b041-11e4-8b67-0002a5d5c51b")) {
                // Enabling the status characteristic's descriptor chains into enabling the
                // notification characteristic. A single setNotification call in initProtocol
                // therefore ends with both subscriptions, one descriptor write at a time.
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    setNotification("f8a54120-b041-11e4-9be7-0002a5d5c51b", true);
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Any pending retry alarm is cancelled first. A bonded device waits 6000 ms before the
            // service lookup. An unbonded one starts bonding once, and further discoveries do
            // nothing while bondPending stays true.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onServicesFound();
                // check if devices is bonded
                final BluetoothDevice device = gatt.getDevice();
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // we are already bonded, find our services
                    bondPending = false;
                    gattHandler.postDelayed(() -> findScpService(gatt), 6000);
                } else if (!bondPending) {
                    // pair the device
                    bondPending = true;
                    createBond(device);
                }
            }
        }

        /*
         * find service we are looking for and proceed with initialization
         */
        private void findScpService(BluetoothGatt gatt) {
            try {
                // Only the first service matching BLEService.SERVICE_UUID is used. If none
                // matches, nothing further happens and the state stays CONNECTED.
                for (BluetoothGattService service : gatt.getServices()) {
                    if (service == null || !service.getUuid().equals(BLEService.SERVICE_UUID)) {
                        continue;
                    }
                    gattService = service;
                    initProtocol();
                    // Initialize SDK
                    gattHandler.postDelayed(this::initScpSession, 200);
                    return;
                }
            } catch (ScpHandlerException e) {
                // Protocol setup failed: reconnect and retry later
                scheduleReconnect();
                // Failure in initProtocol leads both to scheduleReconnect and to a long retry
                // alarm.
                scheduleLongRetry();
            }
        }

        /*
         * Initialize SDK
         */
        private void initScpSession() {
            // getDriver returns the scheduler created in initProtocol. If it was released in the
            // meantime, no session starts.
            DeviceSdk sdk = getDriver();
            if (sdk != null) {
                sdk.startSession(new ScpCallback() {
                    @Override
                    public void onFailure() {
                        // On failure, isReady() marks the link DISCONNECTED, closes the GATT and
                        // schedules a long retry if a GATT still exists.
                        isReady();
                    }

                    @Override
                    public void onSuccess(ScpAttributeList handler) {
                        protocolHandler = handler;
                        getConnection(sdk);
                    }
                });
            }
        }

        /*
         * Set device type
         */
        private void getConnection(DeviceSdk sdk) {
            // Maps the product and variant code characters to a device type, with
            // DEVICE_TYPE_2_4_PLUS as the fallback. Example: 'G' with '(' gives CORTEZ, while 'G'
            // with '-' matches no pair and falls back to 2_4_PLUS.
            if (protocolHandler.getProductCode() == 'C' && protocolHandler.getVariantCode() == '#') {
                deviceType = DeviceType.DEVICE_TYPE_2_4_PLUS;
            } else if (protocolHandler.getProductCode() == 'G' && protocolHandler.getVariantCode() == '(') {
                deviceType = DeviceType.DEVICE_TYPE_3_0_CORTEZ;
            } else if (protocolHandler.getProductCode() == 'I' && protocolHandler.getVariantCode() == '-') {
                deviceType = DeviceType.DEVICE_TYPE_3_0_VESPUCCI;
            } else if (protocolHandler.getProductCode() == 'R' && protocolHandler.getVariantCode() == '/') {
                deviceType = DeviceType.DEVICE_TYPE_P4;
            } else if (protocolHandler.getProductCode() == 'S' && protocolHandler.getVariantCode() == '(') {
                deviceType = DeviceType.DEVICE_TYPE_3_0_SOYUZ;
            } else {
                deviceType = DeviceType.DEVICE_TYPE_2_4_PLUS;
            }
            sdk.setDeviceType(deviceType);
            setState(ConnectionState.STATE_READY_TO_USE);
            // Registration happens only here, after READY_TO_USE; release() removes the same
            // address key.
            ConnectionCallback.getInstance().getConnections().put(address, BleConnection.this);
        }

    };
    /**
     * Command scheduler built over scpHandler in initProtocol. It is released in releaseProtocol,
     * which closeGatt also calls.
     */
    private DeviceSdk scpSession;
    /**
     * Last valid status payload, stored by dispatchDeviceInfo and returned by getProtocol.
     */
    private volatile DeviceStatusParser deviceInfo;
    /**
     * Dispatch loops iterate over a copy, so listeners may add or remove themselves during a
     * callback.
     */
    private final List<ConnectionDataListener> listeners = Collections.synchronizedList(new ArrayList<>());
    private SCPHandler scpHandler;
    private BluetoothGattService gattService;
    private String address;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private DeviceType deviceType;
    private String logTag;
    public long createdTime;
    /**
     * Set by scheduleReconnect and cleared by scheduleRetry or by the disconnect handler when it
     * consumes it. checkAndConnect also reads it.
     */
    private boolean reconnecting;
    /**
     * Starts true and becomes false only after connectGatt succeeds; release() sets it back.
     * isConnected reuses the existing GATT via connect() only while it is false.
     */
    private AtomicBoolean gattReleased = new AtomicBoolean(true);


    /**
     * A single task instance, so removeCallbacks in scheduleReconnect cancels any earlier pending
     * reconnect before posting a new one.
     */
    private Runnable reconnectTask = this::onReconnectTimeout;
    private boolean bondPending;

    /**
     * Ends with initialize(), so setState may already call service.onDeviceStateChanged during
     * construction.
     */
    public BleConnection(BLEService service, BluetoothDevice info, Looper looper) {
        this.service = service;
        this.device = info;
        gattHandler = new Handler(looper);
        mainHandler = new Handler(Looper.getMainLooper());
        name = info.getName();
        address = info.getAddress();
        createdTime = Calendar.getInstance().getTimeInMillis();
        logTag = BleConnection.class.getSimpleName() + " " + info.getAddress();
        connectionState = ConnectionState.STATE_DISCONNECTED;
        initialize();
    }

    /**
     * Uses the public API from KitKat on and reflection before it. Any exception yields false, and
     * callers ignore the result.
     */
    private boolean createBond(BluetoothDevice device) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return device.createBond();
            }
            Method createBondMethod = device.getClass().getMethod("createBond");
            return (Boolean) createBondMethod.invoke(device);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Enables local delivery, then writes the standard Client Characteristic Configuration
     * descriptor (0x2902). It returns whether the descriptor write was queued, or false if the
     * characteristic or descriptor is missing; the outcome arrives in onDescriptorWrite.
     */
    private boolean setNotificationEnabled(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (characteristic != null) {
            bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (clientConfig != null) {
                clientConfig
                        .setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return bluetoothGatt.writeDescriptor(clientConfig);
            }
        }
        return false;
    }

    /**
     * Finds device Gatt characteristic
     *
     * @param sUuid Gatt uuid
     */
    private BluetoothGattCharacteristic findCharacteristic(String sUuid) {
        BluetoothGattCharacteristic characteristic = null;
        // Returns null unless the state is CONNECTED or READY_TO_USE and findScpService has set
        // gattService.
        if (connectionState != ConnectionState.STATE_CONNECTED &&
                connectionState != ConnectionState.STATE_READY_TO_USE) {
            return null;
        }
        if (gattService != null) {
            characteristic = gattService.getCharacteristic(UUID.fromString(sUuid));
        }
        return characteristic;
    }

    private void removeBond(BluetoothDevice device) {
        // Reflection errors are ignored, so the bond may remain.
        if (device == null) return;
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {}
    }

    /*
     * Disconnect and release resources consecutive.
     */
    private void releaseAll() {
        release();
    }

    /**
     * A bonded device posts a connection attempt to the main thread; otherwise the state is only
     * set to FOUND and nothing connects yet.
     */
    private void initialize() {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            mainHandler.post(this::isConnected);
        } else {
            // initial state is found
            setState(ConnectionState.STATE_FOUND);
        }
    }


    private void scheduleReconnect() {
        // isReady() here is not a pure check: when an adapter and GATT exist, it sets
        // DISCONNECTED, closes the GATT, schedules a long alarm and returns true. The reconnect
        // then follows 2000 ms later; otherwise it runs at once.
        reconnecting = true;
        if (isReady()) {
            gattHandler.removeCallbacks(reconnectTask);
            gattHandler.postDelayed(reconnectTask, 2000);
        } else {
            reconnect();
        }
    }

    /*
     * Disconnect and clears gatt variable
     */
    private synchronized void closeGatt() {
        // Releases the scheduler even when no GATT is held.
        releaseProtocol();
        if (bluetoothGatt == null) {
             return;
        }
        try {
            bluetoothGatt.close();
            bluetoothGatt = null;
        } catch (Exception e) {
        }
    }

    private void onReconnectTimeout() {
        reconnect();
    }

    private void scheduleRetry() {
        // Clears reconnecting, so a disconnect handled through this path never triggers the
        // immediate reconnect in onConnectionStateChange.
        cancelReconnectAlarm();
        reconnecting = false;
         scheduleAlarm(RECONNECT_RETRY_INTERVAL);
    }
    private void scheduleLongRetry() {
         scheduleAlarm(LONG_RECONNECT_RETRY_INTERVAL);
    }

    private void scheduleAlarm(long delay) {
        AlarmManager alarmMgr = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);

        PendingIntent alarmIntent = createReconnectIntent();

        // AlarmManager.set replaces an earlier alarm that uses an equal PendingIntent, so a
        // connection has at most one pending retry. ELAPSED_REALTIME does not wake the device.
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, alarmIntent);
    }

    private void onServicesFound() {
        cancelReconnectAlarm();
    }

    private void dispatchNotification(ScpResponse notification) {
        // Passes the response to each listener registered at the start of dispatch.
        for (ConnectionDataListener listener : new ArrayList<>(listeners)) {
            listener.onDataReceived(this, notification);
        }
    }

    /**
     * Stores the new status before notifying, so getProtocol already returns it inside listener
     * callbacks.
     */
    private synchronized void dispatchDeviceInfo(DeviceStatusParser devInfo) {
        deviceInfo = devInfo;
        for (ConnectionDataListener listener : new ArrayList<>(listeners)) {
            listener.onResponseReceived(this, devInfo);
        }
    }

    private PendingIntent createReconnectIntent() {
        Intent intent = new Intent(service, ConnectEventBroadcastReceiver.class);
        intent.setAction("ACTION_RECONNECT_ALARM");
        intent.putExtra("EXTRA_ALARM_DEVICE_ADDRESS", address);
        // Equal action, extra and the address hash as request code make every call produce a
        // matching PendingIntent. That lets cancelReconnectAlarm cancel the alarm set by
        // scheduleAlarm for the same device.
        return PendingIntent.getBroadcast(service, address.hashCode(), intent, 0);
    }

    private void cancelReconnectAlarm() {
        AlarmManager alarmMgr = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(createReconnectIntent());
    }

    /**
     * Lazily fetches the manager and adapter, returning false if either is unavailable; callers
     * ignore the result.
     */
    private boolean initBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null) {
            return false;
        }
        adapterReady = true;
        return true;
    }

    @Override
    public void removeListener(ConnectionDataListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized boolean isReady() {
        setState(ConnectionState.STATE_DISCONNECTED);
        boolean hasAdapter = bluetoothAdapter != null && bluetoothGatt != null;
        if (hasAdapter) {
                try {
                    closeGatt();

                } catch (Exception ex) {
                }
                scheduleLongRetry();
        }
        return hasAdapter;
    }

    @Override
    public synchronized DeviceSdk getDriver() {
        return scpSession;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            Connection transport = (Connection) obj;
            boolean nameComparison;
            if (getAddress() != null) {
                nameComparison = getAddress().equals(transport.getAddress());
            } else {
                nameComparison = transport.getAddress() == null;
            }
            return nameComparison;
        }
    }

    @Override
    public ConnectionState getState() {
        return connectionState;
    }

    @Override
    public DeviceType getSdkHandler() {
        return deviceType;
    }

    @Override
    public int hashCode() {
        return getAddress() != null ? getAddress().hashCode() : 0;
    }

    @Override
    public void connect() {
        // Issues a read of the notification characteristic, whose result reaches listeners as an
        // ScpResponse.
        readCharacteristic("f8a54120-b041-11e4-9be7-0002a5d5c51b");
    }

    @Override
    public void disconnect() {
        // Issues a read of the status characteristic, whose result is dispatched as device info
        // only if it parses as valid.
        readCharacteristic("ecdfa4c0-b041-11e4-8b67-0002a5d5c51b");
    }

    @Override
    public synchronized DeviceStatusParser getProtocol() {
        return deviceInfo;
    }


    @Override
    protected synchronized void initProtocol() throws ScpHandlerException {
        scpHandler = new BleSCPHandlerImpl(this);
        scpHandler.initialize(address);
        if (scpSession != null) {
            scpSession.release();
        }
        scpSession = new ScpCommandScheduler(scpHandler);
        // the second notification is enabled once this descriptor write completes
        setNotification("ecdfa4c0-b041-11e4-8b67-0002a5d5c51b", true);
    }

    @Override
    protected synchronized void releaseProtocol() {
        if (scpSession != null) {
            scpSession.release();
            scpSession = null;
        }
    }

    public void release() {
        // Set first so that isConnected cannot reuse the GATT while it is being closed.
        gattReleased.set(true);
        try {
            closeGatt();
        } catch (Exception e) {
        }
        synchronized (this) {
            setState(ConnectionState.STATE_DISCONNECTED);
            // Drops the delayed service lookup, the session start and the reconnect task, so none
            // of them runs on a torn-down link.
            gattHandler.removeCallbacksAndMessages(null);
            // Clears gatt variables
            bluetoothGatt = null;
            // Clearing the Bluetooth references makes the next attempt run initBluetooth again.
            bluetoothAdapter = null;
            bluetoothManager = null;
            adapterReady = false;
        }
        ConnectionCallback.getInstance().getConnections().remove(address);
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    /**
     * Check the BLE connection for receive states
     */
    public void checkAndConnect() {
        if (bluetoothAdapter == null) {
            initBluetooth();
        }
        // Branches in order. If the state is not DISCONNECTED and no bond is pending (or a
        // reconnect is pending), only a long alarm is set. A null address releases everything. A
        // pending bond outside CONNECTING marks an existing GATT CONNECTED. Otherwise a fallback
        // alarm is set and a connection attempt is posted to the main thread.
        if (getState() != ConnectionState.STATE_DISCONNECTED && (!bondPending || reconnecting)) {
            scheduleLongRetry();
        } else if (address == null) {
            releaseAll();
            return;
        } else if (getState() != ConnectionState.STATE_DISCONNECTED &&
                connectionState != ConnectionState.STATE_CONNECTING) {
            if (bluetoothGatt != null) {
                setState(ConnectionState.STATE_CONNECTED);
            }
        } else {
            scheduleLongRetry();
            mainHandler.post(this::isConnected);
        }
    }

    public void reconnect() {
        // After release() the state is DISCONNECTED, so checkAndConnect takes its last branch
        // unless the address is null.
        try {
            closeGatt();
        } catch (Exception e) {}
        releaseAll();
        checkAndConnect();
    }

    /**
     * @see android.bluetooth.BluetoothGatt#connect()
     */
    @Override
    public boolean isConnected() {
        // Already CONNECTED or READY_TO_USE returns true with no work.
        if (getState() == ConnectionState.STATE_CONNECTED ||
                getState() == ConnectionState.STATE_READY_TO_USE) {
            /* already connected */
            return true;
        }
        if (!adapterReady) {
            initBluetooth();
        }
        // Needs an enabled adapter that resolves the device address.
        if (bluetoothAdapter != null && device.getAddress() != null
                && bluetoothAdapter.isEnabled()) {
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());
            if (remoteDevice == null) {
                return false;
            }
            try {
                // Three paths. An unreleased GATT is reused via connect() and marked CONNECTING
                // when accepted. An unbonded device starts bonding and returns false. A bonded
                // device opens a new GATT and returns true, leaving the state to the callback.
                if (device.getAddress() != null
                        && bluetoothGatt != null
                        && gattReleased.get() == false) {
                    boolean result = bluetoothGatt.connect();
                    if (result) {
                        setState(ConnectionState.STATE_CONNECTING);;
                    }
                    return result;
                } else if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    createBond(remoteDevice);
                } else {
                    // On M and later, the LE transport is requested explicitly with the
                    // application context. autoConnect is false in both calls.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        bluetoothGatt = device.connectGatt(service.getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                    } else {
                        bluetoothGatt = device.connectGatt(service, false, gattCallback);
                    }
                    gattReleased.set(false);
                    address = device.getAddress();
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public synchronized void addListener(ConnectionDataListener listener) {
        // Null and already-present listeners, compared by equals, are ignored.
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void readCharacteristic(String sUuid) {
        // A missing characteristic or an unqueued read is reported to scpHandler at once as a
        // failed read with null data and the UUID as given.
        BluetoothGattCharacteristic mCharacteristic = findCharacteristic(sUuid);
        if (mCharacteristic != null) {
            boolean res = bluetoothGatt.readCharacteristic(mCharacteristic);
            if (!res && scpHandler != null) {
                scpHandler.onCharacteristicRead(false, null, sUuid);
            }
        } else {
            if (scpHandler != null) {
                scpHandler.onCharacteristicRead(false, null, sUuid);
            }
        }
    }

    @Override
    public void setNotification(String sUuid, boolean enable) {
        BluetoothGattCharacteristic mCharacteristic = findCharacteristic(sUuid);
        boolean res = false;
        if (mCharacteristic != null) {
            int count = 0;
            // Tries the descriptor write up to three times. Example: two false results then true
            // leaves res true and reports nothing. Three false results, or a missing
            // characteristic, report a failed descriptor write to scpHandler.
            do {
                res = setNotificationEnabled(mCharacteristic, enable);
            } while (++count < 3 && res != true);
        }
        if (!res) {
            if (scpHandler != null) {
                scpHandler.onDescriptorWrite(false, sUuid);
            }
        }
    }

    @Override
    public void writeCharacteristic(byte[] data, String sUuid) {
        BluetoothGattCharacteristic mCharacteristic = findCharacteristic(sUuid);
        if (mCharacteristic != null) {
            BluetoothGattCharacteristic settingsCharacteristic =
                    mCharacteristic;
            // The value is set on the service's shared characteristic object before the write is
            // queued. The final result arrives in onCharacteristicWrite, and only an immediate
            // failure is reported here.
            settingsCharacteristic.setValue(data);
            boolean result = bluetoothGatt.writeCharacteristic(settingsCharacteristic);
            if (!result) {
                if (scpHandler != null) {
                    scpHandler.onCharacteristicWrite(false, sUuid);
                }
            }
        } else {
            if (scpHandler != null) {
                scpHandler.onCharacteristicWrite(false, sUuid);
            }
        }
    }

    /*
    * Clears connection variables
    * */
    public synchronized boolean close() {
        // Stops future retries, cancels the alarm and removes the bond. Without a GATT it returns
        // false and leaves the state unchanged. It does not remove the registry entry.
        userDisconnected = true;
        cancelReconnectAlarm();
        if (device != null) {
            removeBond(device);
        }
        if (bluetoothGatt != null) {
            setState(ConnectionState.STATE_DISCONNECTED);
        }
        else {
            return false;
        }

        try {
            closeGatt();
        } catch (Exception ex) {
            return true;
        }
        return true;
    }

    @Override
    public void setState(ConnectionState newState) {
        // Every transition is forwarded to the service together with this connection's address.
        connectionState = newState;
        service.onDeviceStateChanged(address, newState);
    }
}

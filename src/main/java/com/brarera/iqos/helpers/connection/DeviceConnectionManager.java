/*
 * Tracks live connections to charger devices and passes connection, plug-state and battery events
 * on to registered ConnectionAdapters and to per-device callbacks. After register(), the SDK's
 * connection events reach ConnectionListener. Its onDisconnected attaches a ReaderConnection for a
 * known charger, while onReady stops that reader, drops the tracking entries and hands the
 * connection's protocol to DeviceStatusListener. DeviceStatusListener turns status responses into
 * plug-state tracking, holder identification and notifications, and turns battery data into
 * rounded levels. A broadcast receiver marks every tracked connection disconnected when Bluetooth
 * goes off, and a repeating one-minute task calls disconnect on each tracked connection.
 */
package com.brarera.iqos.helpers.connection;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.annimon.stream.Stream;
import com.brarera.iqos.helpers.BluetoothDeviceHelper;
import com.brarera.iqos.main.events.models.StorageWrapper;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.notifications.NotificationHelper;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo.ProductType;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionDataListener;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.connection.ConnectionType;
import com.brarera.iqossdk.connection.ble.BleConnection;
import com.brarera.iqossdk.connection.ble.service.BLEService;
import com.brarera.iqossdk.connection.manager.ConnectionCallback;
import com.brarera.iqossdk.sdk.DeviceSdk;
import com.brarera.iqossdk.sdk.DeviceType;
import com.brarera.iqossdk.sdk.callback.DeviceInformationCallback;
import com.brarera.iqossdk.sdk.callback.ErrorCatalogCallback;
import com.brarera.iqossdk.sdk.callback.IdentificationCallback;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent.BatteryState;
import com.brarera.iqossdk.sdk.scp.status.parse.DeviceStatusParser;
import com.brarera.iqossdk.sdk.scp.status.parse.ScpResponse;
import com.brarera.iqossdk.sdk.scp.report.ErrorCatalog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceConnectionManager {

    private static final String TAG = DeviceConnectionManager.class.getSimpleName();
    /**
     * Keyed by ChargerDevice, so lookups that build a fresh ChargerDevice holding only an address,
     * as in onReady, depend on how ChargerDevice defines equality.
     */
    private final Map<ChargerDevice, ReaderConnection> connections = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The per-device lists are CopyOnWriteArrayList but this map and plugStateCallbacks are plain
     * HashMaps. Every access to either map in this class is made inside synchronized on that map.
     */
    private final Map<ChargerDevice, List<ConnectionStateCallback>> connectionStateCallbacks = new HashMap<>();
    private final Map<ChargerDevice, List<PlugStateCallback>> plugStateCallbacks = new HashMap<>();
    /**
     * Single add and remove calls are atomic through synchronizedSet. onDataReceived holds the
     * set's lock while it iterates.
     */
    private final Set<ConnectionAdapter> listeners = Collections.synchronizedSet(new HashSet<>());
    /**
     * Holds chargers that have a ReaderConnection attached. onReady removes an entry when its
     * connection state changes, and unpair removes it as well.
     */
    private final Set<ChargerDevice> connectedDevices = Collections.synchronizedSet(new HashSet<>());
    private final ConnectionListener connectionListener = new ConnectionListener();
    /**
     * Bound to the looper of the thread that first builds the singleton, which is where the
     * one-minute task runs.
     */
    private Handler handler = new Handler();
    /**
     * Last adapter state stored by BluetoothStateReceiver. It is 0 until the first broadcast
     * arrives.
     */
    private int bluetoothState;
    private DeviceStatusListener statusListener = new DeviceStatusListener();

    private LocationManager locationManager;
    /**
     * Keyed by connection address. startLocationUpdates keeps at most one active listener per
     * address.
     */
    private final Map<String, LocationListener> locationListeners = Collections.synchronizedMap(new HashMap<>());

    /**
     * Runs once, through SingletonHolder. The first sweep also waits the full 60000 ms.
     */
    private DeviceConnectionManager() {
        // Every minute, call disconnect() on every tracked connection
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<ChargerDevice, ReaderConnection> pair : connections.entrySet()) {
                    pair.getValue().getConnection().disconnect();
                }

                // The runnable posts itself again, so the sweep repeats every minute. Nothing in
                // this class cancels it.
                handler.postDelayed(this, 60000);
            }
        }, 60000);
    }

    public static DeviceConnectionManager getInstance() {
        return DeviceConnectionManager.SingletonHolder.INSTANCE;
    }

    public void addListener(ConnectionAdapter listener) {
        listeners.add(listener);
    }

    /**
     * A device with a null address is left untouched, and no map entries are removed for it. With
     * an address, the unpairing steps and the "unpaired" broadcast run only when a bonded device
     * is found. The entries in connections and connectedDevices are removed whether or not a bond
     * exists.
     */
    public void unpair(ChargerDevice device) {
        ReaderConnection readerConnection = connections.get(device);

        if (device.getAddress() != null) {
            BluetoothDevice bondedDevice = BluetoothDeviceHelper.findBondedDevice(device.getAddress());
            if (bondedDevice != null) {
                // A holder with a live connection is unpaired through its connection. Otherwise
                // the bond is removed through the service.
                if (readerConnection != null && device.isHolder()) {
                    Connection connection = readerConnection.getConnection();

                    if (connection.getType() == ConnectionType.BLE_DEVICE_CONNECTION) {
                        ((BleConnection) connection).close();
                    } else if (connection.getType() == ConnectionType.USB_DEVICE_CONNECTION) {
                        connection.isReady();
                    }
                } else {
                    // Bond removal goes through whenServiceReady, so it runs in the service
                    // callback rather than inline here.
                    disconnect(device.getAddress());
                }

                DeviceManager.getInstance().broadcastPairingStatus(device.getSerialNumber(), device.getCodeIdentify(), "unpaired");
            }

            connections.remove(device);
            connectedDevices.remove(device);
        }
    }

    /**
     * Creates the device's list on first use and appends the callback, so registering the same
     * callback twice gives two calls per event. The callback then gets the current state at once,
     * while the lock is held.
     */
    public void addConnectionCallback(ChargerDevice device, ConnectionStateCallback callback) {
        synchronized (connectionStateCallbacks) {
            List<ConnectionStateCallback> callbacks = connectionStateCallbacks.get(device);

            if (callbacks == null) {
                callbacks = new CopyOnWriteArrayList<>();
            }

            callbacks.add(callback);

            connectionStateCallbacks.put(device, callbacks);

            ReaderConnection connection = connections.get(device);

            // With no tracked connection, or one whose state is null, the callback gets
            // STATE_DISCONNECTED.
            callback.onConnectionStateChanged((connection == null || connection.getConnection().getState() == null) ? ConnectionState.STATE_DISCONNECTED
                    : connection.getConnection().getState());
        }
    }

    /**
     * Registers the callback under the plugStateCallbacks lock, then sends it an initial state
     * outside the lock.
     */
    public void addPlugStateCallback(ChargerDevice device, PlugStateCallback callback) {
        synchronized (plugStateCallbacks) {
            List<PlugStateCallback> callbacks = plugStateCallbacks.get(device);

            if (callbacks == null) {
                callbacks = new CopyOnWriteArrayList<>();
            }

            callbacks.add(callback);

            plugStateCallbacks.put(device, callbacks);
        }

        // A protocol is read only from a connection in STATE_READY_TO_USE. A connected but
        // not-ready link therefore reports UNPLUGGED here.
        DeviceStatusParser protocol = null;
        ReaderConnection readerConnection = connections.get(device);

        if (readerConnection != null && readerConnection.getConnection() != null
                && readerConnection.getConnection().getState() == ConnectionState.STATE_READY_TO_USE) {
            protocol = readerConnection.getConnection().getProtocol();
        }
        // The state falls back to UNPLUGGED when the protocol, its extended header or its battery
        // state is null.
        callback.onPlugStateChanged(protocol != null && protocol.getExtendedHeader() != null
                && protocol.getExtendedHeader().getBatteryState() != null ? protocol.getExtendedHeader().getBatteryState()
                : BatteryEvent.BatteryState.UNPLUGGED);
    }

    /**
     * Does nothing if either argument is null. Otherwise it replaces any earlier entry for the
     * device with a new ReaderConnection that shares statusListener.
     */
    public void connectDevice(final Connection connection, final ChargerDevice device) {
        if (connection != null && device != null) {
            final ReaderConnection readerConnection = new ReaderConnection(connection, device, statusListener);
            readerConnection.registerListener();
            connections.put(device, readerConnection);
            device.setConnectionState(connection.getState());
            connectedDevices.add(device);

            if (connection.getState() == ConnectionState.STATE_READY_TO_USE) {
                readerConnection.startReader();

                // The delays are measured from now, so the three steps run on the main thread at
                // 300, 800 and 1200 ms: disconnect, then enable notifications, then connect.
                // onDisconnected repeats the same sequence.
                mainHandler.postDelayed(connection::disconnect, 300);
                mainHandler.postDelayed(() -> enableBleNotifications(connection), 800);
                mainHandler.postDelayed(connection::connect, 1200);
            }
        }
    }

    /**
     * The connection itself is opened by the BLE service once ConnectionCallback reports the
     * service ready.
     */
    public void connect(final String address) {
        ConnectionCallback.getInstance().whenServiceReady(service -> service.connectDevice(address));
    }

    /**
     * Despite the name, the only action taken is disconnectDevice, which removes the bond.
     */
    public void disconnect(final String address) {
        ConnectionCallback.getInstance().whenServiceReady(service -> disconnectDevice(address, service));
    }

    /**
     * Returns null for a null device or one with no tracked ReaderConnection.
     */
    public Connection getConnection(ChargerDevice device) {
        Connection connection = null;

        if (device != null) {
            ReaderConnection readerConnection = connections.get(device);

            if (readerConnection != null) {
                connection = readerConnection.getConnection();
            }
        }

        return connection;
    }

    /**
     * Must be called before any SDK connection events reach this manager. Each call registers a
     * new BluetoothStateReceiver, and nothing in this class unregisters one.
     */
    public void register() {
        ConnectionCallback.getInstance().getListeners().add(connectionListener);

        IntentFilter bluetoothState = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        BluetoothStateReceiver bluetoothStateReceiver = new DeviceConnectionManager.BluetoothStateReceiver();

        // Any exception from registerReceiver is swallowed, in which case Bluetooth state changes
        // are simply not observed.
        try {
            IQOSApplication.getInstance().getApplicationContext().registerReceiver(bluetoothStateReceiver, bluetoothState);
        } catch (Exception ignore) {
        }
    }

    public void removeListener(ConnectionAdapter listener) {
        listeners.remove(listener);
    }

    /**
     * Removing the last callback also drops the device's key, so a later add builds a fresh list.
     * An unknown device or callback is ignored.
     */
    public void removeConnectionCallback(ChargerDevice device, ConnectionStateCallback callback) {
        synchronized (connectionStateCallbacks) {
            List<ConnectionStateCallback> callbacks = connectionStateCallbacks.get(device);

            if (callbacks != null) {
                callbacks.remove(callback);

                if (callbacks.isEmpty()) {
                    connectionStateCallbacks.remove(device);
                }
            }
        }
    }

    public void removePlugStateCallback(ChargerDevice device, PlugStateCallback callback) {
        synchronized (plugStateCallbacks) {
            List<PlugStateCallback> callbacks = plugStateCallbacks.get(device);

            if (callbacks != null) {
                callbacks.remove(callback);

                if (callbacks.isEmpty()) {
                    plugStateCallbacks.remove(device);
                }
            }
        }
    }

    /**
     * Drops all connection callbacks of the device at once.
     */
    public void clearConnectionCallbacks(ChargerDevice device) {
        synchronized (connectionStateCallbacks) {
            connectionStateCallbacks.remove(device);
        }
    }

    public void clearPlugStateCallbacks(ChargerDevice device) {
        synchronized (plugStateCallbacks) {
            plugStateCallbacks.remove(device);
        }
    }

    /**
     * Sends connection.getState() to each connection callback of the device. Unlike plug
     * notifications, the calls are made while the map lock is held.
     */
    private void notifyConnectionCallbacks(ChargerDevice chargerDevice, Connection connection) {
        List<ConnectionStateCallback> stateCallbacks;
        synchronized (connectionStateCallbacks) {
            stateCallbacks = connectionStateCallbacks.get(chargerDevice);
            if (stateCallbacks != null) {
                Stream.of(stateCallbacks).forEach(callback -> {
                    notifyConnectionState(connection, callback);
                });
            }
        }
    }

    /**
     * Sends the current plug state to every PlugStateCallback of the device.
     */
    private void notifyConnectionState(ChargerDevice devices, Connection connection) {
        List<PlugStateCallback> stateCallbacks;
        synchronized (plugStateCallbacks) {
            stateCallbacks = plugStateCallbacks.get(devices);
            if (stateCallbacks != null) {
                // The copy lets callbacks run outside the lock, so a callback may add or remove
                // callbacks without holding it.
                stateCallbacks = new CopyOnWriteArrayList<>(stateCallbacks);
            }
        }

        if (stateCallbacks != null) {
            Stream.of(stateCallbacks).forEach(plugStateCallback -> {
                notifyPlugState(connection, plugStateCallback);
            });
        }
    }

    /**
     * Records locations against the connection's address through DeviceManager.saveLocation.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates(Connection connection) {
        Context context = IQOSApplication.getInstance().getApplicationContext();
        // Both fine and coarse location permission must be granted. If either is missing, nothing
        // is requested.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationManager == null) {
            locationManager = (LocationManager) IQOSApplication.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }

        // Returns early when the LocationManager is unavailable or when neither the GPS nor the
        // network provider is enabled.
        if (locationManager == null || (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return;
        }

        LocationListener locationListener = new LocationListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onLocationChanged(Location location) {
                DeviceManager.getInstance().saveLocation(connection.getAddress(), location);

                // Stop listening once the fix is accurate enough
                if (location.getAccuracy() > 0 && location.getAccuracy() <= 50) {
                    // getAccuracy is in metres and returns 0 when unknown, so only a fix with a
                    // known accuracy of at most 50 m stops updates. Each call to
                    // startLocationUpdates replaces the listener for the same address.
                    locationManager.removeUpdates(this);
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };

        // Map.put returns the listener it replaced. Removing that listener's updates leaves one
        // active listener for the address.
        LocationListener previousListener = locationListeners.put(connection.getAddress(), locationListener);
        if (previousListener != null) {
            locationManager.removeUpdates(previousListener);
        }

        // Updates are requested from each enabled provider. Fixes arrive at least 2000 ms and
        // 500 m apart on the main looper.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The last known network fix is saved at once, so a location is recorded before the
            // first update arrives.
            Location lastKnownGpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastKnownGpsLocation != null) {
                DeviceManager.getInstance().saveLocation(connection.getAddress(), lastKnownGpsLocation);
            }

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 500, locationListener, Looper.getMainLooper());
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 500, locationListener, Looper.getMainLooper());
        }
    }

    /**
     * Passes the connection's current state to the callback unchanged.
     */
    private static void notifyConnectionState(Connection connection, ConnectionStateCallback callback) {
        callback.onConnectionStateChanged(connection.getState());
    }

    /**
     * Reports UNPLUGGED unless three things hold: the adapter is not off or turning off, the
     * connection is ready or connected, and the protocol's extended header carries a battery
     * state. For example, while Bluetooth is turning off, the callback gets UNPLUGGED whatever the
     * protocol says.
     */
    private static void notifyPlugState(Connection connection, PlugStateCallback callback) {
        BatteryEvent.BatteryState plugState = BatteryEvent.BatteryState.UNPLUGGED;

        boolean isBluetoothOn = BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_OFF
                && BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_TURNING_OFF;

        if (isBluetoothOn) {
            if (connection.getState() == ConnectionState.STATE_READY_TO_USE || connection.getState() == ConnectionState.STATE_CONNECTED) {
                DeviceStatusParser protocol = connection.getProtocol();
                if (protocol != null && protocol.getExtendedHeader() != null && protocol.getExtendedHeader().getBatteryState() != null) {
                    plugState = protocol.getExtendedHeader().getBatteryState();
                }
            }
        }

        callback.onPlugStateChanged(plugState);
    }

    /**
     * Only the bond is removed. Tracking maps are not touched here.
     */
    private static void disconnectDevice(String address, BLEService service) {
        service.removeBond(address);
    }

    /**
     * Non-BLE connections, such as USB, are ignored. ConnectionListener has an identical private
     * copy of this method.
     */
    private static void enableBleNotifications(Connection connection) {
        if (connection.getType() == ConnectionType.BLE_DEVICE_CONNECTION) {
            ((BleConnection) connection).setNotification("f8a54120-b041-11e4-9be7-0002a5d5c51b", true);
        }
    }

    /**
     * Implementations are called synchronously, from addConnectionCallback and from the notify
     * paths.
     */
    public interface ConnectionStateCallback {
        void onConnectionStateChanged(ConnectionState state);
    }

    /**
     * Receives UNPLUGGED whenever no battery state can be read.
     */
    public interface PlugStateCallback {
        void onPlugStateChanged(BatteryEvent.BatteryState state);
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that happen once.
     */
    private static class SingletonHolder {
        static final DeviceConnectionManager INSTANCE = new DeviceConnectionManager();

        SingletonHolder() {
        }
    }

    /**
     * Reacts only to ACTION_STATE_CHANGED and keeps the previous adapter state in bluetoothState.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        BluetoothStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // No case has a break. STATE_OFF therefore falls through to the assignment, so
                // each listed state is stored. ERROR and other unlisted values change nothing.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // The reset runs only on a switch to STATE_OFF from a stored state of
                        // STATE_TURNING_OFF or STATE_CONNECTED. Each tracked connection is set to
                        // DISCONNECTED and passed to onReady, which stops readers and notifies
                        // callbacks.
                        if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF
                                || bluetoothState == BluetoothAdapter.STATE_CONNECTED) {
                            Set<Map.Entry<ChargerDevice, ReaderConnection>> entries = connections.entrySet();

                            for (Map.Entry<ChargerDevice, ReaderConnection> entry : entries) {
                                Connection connection = entry.getValue().getConnection();
                                connection.setState(ConnectionState.STATE_DISCONNECTED);
                                connectionListener.onReady(connection);
                            }
                        }
                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_ON:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        bluetoothState = state;
                    default:
                }
            }
        }
    }

    /**
     * A single instance is shared by every ReaderConnection. Its maps keep per-charger state
     * across responses.
     */
    private class DeviceStatusListener implements ConnectionDataListener {
        private Handler handler = new Handler();
        /**
         * batteryLevels caches the last raw level so repeated identical readings are skipped.
         */
        private Map<ChargerDevice, Integer> batteryLevels = new ConcurrentHashMap<>();
        /**
         * A charger with no entry here differs from one marked UNPLUGGED. handlePlugState
         * identifies the holder only after UNPLUGGED has been stored for that charger.
         */
        private Map<ChargerDevice, BatteryEvent.BatteryState> plugStates = new ConcurrentHashMap<>();
        /**
         * Holds the latest queued status runnable per charger, so a newer response can cancel it.
         */
        private Map<ChargerDevice, Runnable> pendingRunnables = new ConcurrentHashMap<>();

        private DeviceStatusListener() {
        }

        /**
         * Turns a raw battery reading into a stored level in steps of 5 and pushes it to
         * notifications, the repository and every adapter.
         */
        @Override
        public void onDataReceived(Connection connection, ScpResponse data) {
            // The charger is looked up by the connection address. Unknown
            // chargers and missing levels are ignored.
            ChargerDevice chargerDevice = ChargerDeviceRepository.getInstance().getByAddress(connection.getAddress());
            if (chargerDevice != null && data != null && data.getBatteryLevel() != null) {
                Integer batteryLevel = batteryLevels.get(chargerDevice);
                // A stored level below 0 forces an update even when the raw value matches the
                // cache.
                if (chargerDevice.getBatteryLevel() < 0 || !data.getBatteryLevel().equals(batteryLevel)) {
                    batteryLevels.put(chargerDevice, data.getBatteryLevel());
                    int state = data.getBatteryLevel();
                    // Readings above 100 are clamped before rounding.
                    if (state > 100) {
                        state = 100;
                    }

                    // Round up to the next multiple of 5
                    int diff = state % 5;
                    // For a raw 83, diff is 3 and 2 is added, giving 85. A raw 85 stays 85, and
                    // 120 is clamped to 100 and stays 100.
                    if (diff != 0) {
                        state += 5 - diff;
                    }

                    chargerDevice.setBatteryLevel(state);
                    NotificationHelper.getInstance().onBatteryLevelChanged(chargerDevice, state);
                    ChargerDeviceRepository.getInstance().updateBatteryLevelOf(chargerDevice);
                    // Holding the synchronizedSet's lock while iterating keeps concurrent add or
                    // remove calls from breaking the iteration.
                    synchronized (listeners) {
                        Iterator iterator = listeners.iterator();

                        while (iterator.hasNext()) {
                            ConnectionAdapter listener = (ConnectionAdapter) iterator.next();
                            listener.reset();
                        }
                    }
                }
            }
        }

        /**
         * Schedules plug-state handling for the charger, then notifies plug-state callbacks
         * synchronously, before that handling runs.
         */
        @Override
        public void onResponseReceived(Connection connection, DeviceStatusParser deviceStatus) {
            // Each charger has its own pending runnable. A response cancels only the status
            // runnable still queued for the same charger.
            // If the repository lacks the address, a new charger holding only the address is used.
            ChargerDevice chargerDevice = new ChargerDevice();
            chargerDevice.setAddress(connection.getAddress());
            ChargerDevice device = ChargerDeviceRepository.getInstance().getByAddress(chargerDevice.getAddress());
            if (device != null) {
                chargerDevice = device;
            }

            chargerDevice.setConnectionState(connection.getState());
            handler.removeCallbacks(pendingRunnables.get(chargerDevice));
            Runnable pendingRunnable = createStatusRunnable(chargerDevice, connection, deviceStatus);
            pendingRunnables.put(chargerDevice, pendingRunnable);
            if (deviceStatus != null && deviceStatus.getExtendedHeader() != null) {
                // Connections whose SDK handler is DEVICE_TYPE_2_4_PLUS wait 2000 ms. A response
                // that arrives within that window cancels and replaces the queued runnable.
                if (connection.getSdkHandler() == DeviceType.DEVICE_TYPE_2_4_PLUS) {
                    handler.postDelayed(pendingRunnable, 2000);
                } else {
                    handler.post(pendingRunnable);
                }

                // UNPLUGGED is stored before the runnable runs. For example, an UNPLUGGED response
                // followed by a plugged one makes handlePlugState see UNPLUGGED as the old state
                // and start holder identification.
                if (deviceStatus.getExtendedHeader().getBatteryState() == BatteryEvent.BatteryState.UNPLUGGED || connection.getState() == ConnectionState.STATE_DISCONNECTED) {
                    plugStates.put(chargerDevice, BatteryEvent.BatteryState.UNPLUGGED);
                }
            } else {
                handler.post(pendingRunnable);
            }

            notifyConnectionState(chargerDevice, connection);
        }

        /**
         * The runnable captures its arguments and runs later on this listener's handler.
         */
        private Runnable createStatusRunnable(ChargerDevice chargerDevice, Connection connection, DeviceStatusParser statusParser) {
            return () -> handlePlugState(connection, chargerDevice, statusParser);
        }

        /**
         * Three paths are possible. If every condition holds and the stored state is UNPLUGGED, it
         * stores the new state, identifies the holder and fetches device information before
         * notifying. If the conditions hold but the stored state is anything else, or absent, it
         * only notifies. Otherwise it stores UNPLUGGED and notifies. onConnectionState runs at the
         * end in every path, before any driver callback returns.
         */
        private void handlePlugState(Connection connection, ChargerDevice chargerDevice, DeviceStatusParser statusParser) {
            DeviceSdk driver = connection.getDriver();
            if (chargerDevice.getProductType() != ProductType.VESPUCCI && statusParser != null && statusParser.getExtendedHeader() != null
                    && statusParser.getExtendedHeader().getBatteryState() != BatteryState.UNPLUGGED && driver != null) {
                BatteryState oldPlugState = plugStates.get(chargerDevice);
                if (oldPlugState == BatteryState.UNPLUGGED) {
                    BatteryState newPlugState = statusParser.getExtendedHeader().getBatteryState();
                    plugStates.put(chargerDevice, newPlugState);
                    driver.getIdentificationAndCustomerAttributes(new IdentificationCallback() {
                        @Override
                        public void onSuccess(ScpAttributeList scpAttributeSetList) {
                            NotificationHelper.getInstance().checkStorageErrors(scpAttributeSetList.getSerialNumber());
                            HolderDeviceDao instance = HolderDeviceDao.getInstance();
                            HolderDevice holderDevice = instance.findBySerialNumber(scpAttributeSetList.getSerialNumber());
                            // A holder not found by serial number is built from the attribute
                            // list's string and device number.
                            if (holderDevice == null) {
                                holderDevice = new HolderDevice(scpAttributeSetList.toString(), scpAttributeSetList.getDeviceNumber());
                            }

                            // The paired flag is written once. Holders already marked paired skip
                            // the DAO update.
                            if (!holderDevice.wasPaired()) {
                                holderDevice.setPaired(true);
                                HolderDeviceDao.getInstance().updateWasPaired(holderDevice);
                            }

                            chargerDevice.setHolderDevice(holderDevice);
                            DeviceManager.getInstance().registerCharger(chargerDevice);
                            // Device status is notified only when this request finishes, on
                            // success or on error.
                            driver.getDeviceInformation(new DeviceInformationCallback() {
                                @Override
                                public void onError() {
                                    notifyDeviceStatus(connection, statusParser, chargerDevice);
                                }

                                @Override
                                public void onSuccess(ScpAttributeSet scpAttributeSet) {
                                    HolderDevice holderDevice = chargerDevice.getHolderDevice();
                                    if (holderDevice != null) {
                                        holderDevice.setSoftwareRevision(scpAttributeSet.toString());
                                    }

                                    HolderDeviceDao.getInstance().updateSoftwareRevision(holderDevice);
                                    chargerDevice.setHolderDevice(holderDevice);
                                    DeviceManager.getInstance().registerCharger(chargerDevice);
                                    notifyDeviceStatus(connection, statusParser, chargerDevice);
                                }
                            });
                            // The event is emitted right after the device-information request is
                            // sent, without waiting for its result.
                            StorageWrapper wrapper = new StorageWrapper(chargerDevice);
                            IQOSApplication.getInstance().getEventBus().emit(wrapper);
                        }

                        @Override
                        public void onError() {
                            // A failed identification still reports device status, but the plug
                            // state stored above stays in place.
                            notifyDeviceStatus(connection, statusParser, chargerDevice);
                        }
                    });
                } else {
                    notifyDeviceStatus(connection, statusParser, chargerDevice);
                }
            } else {
                plugStates.put(chargerDevice, BatteryState.UNPLUGGED);
                notifyDeviceStatus(connection, statusParser, chargerDevice);
            }

            NotificationHelper.getInstance().onConnectionState(connection, statusParser, chargerDevice);
        }

        /**
         * Acts only for a connected or ready link that has a parser and an SDK handler. Most
         * device types pass the parser on. DEVICE_TYPE_3_0_VESPUCCI with an error fetches the
         * error catalog instead, and a catalog failure is ignored.
         */
        private void notifyDeviceStatus(Connection connection, DeviceStatusParser statusParser, ChargerDevice chargerDevice) {
            if ((connection.getState() == ConnectionState.STATE_CONNECTED || connection.getState() == ConnectionState.STATE_READY_TO_USE)
                    && statusParser != null && connection.getSdkHandler() != null) {
                if (!connection.getSdkHandler().equals(DeviceType.DEVICE_TYPE_3_0_VESPUCCI)) {
                    NotificationHelper.getInstance().handleDeviceStatus(statusParser, chargerDevice);
                } else if (statusParser.hasError() && connection.getDriver() != null) {
                    connection.getDriver().getErrorCatalog(new ErrorCatalogCallback() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess(ErrorCatalog errorCatalog) {
                            NotificationHelper.getInstance().handleDeviceEvents(chargerDevice, errorCatalog);
                        }
                    });
                }
            }
        }
    }

    /**
     * Forwards each SDK event to every ConnectionAdapter first, then updates this manager's
     * tracking.
     */
    private class ConnectionListener implements com.brarera.iqossdk.connection.ConnectionListener {
        private ConnectionListener() {
        }

        /**
         * Chargers without a serial number never match. The address comparison here is
         * case-sensitive, while the connectedDevices loops use equalsIgnoreCase.
         */
        private boolean matchesDevice(Connection connection, ChargerDevice chargerDevice) {
            return chargerDevice.getSerialNumber() != null && !chargerDevice.getSerialNumber().isEmpty()
                    && chargerDevice.getAddress().equals(connection.getAddress());
        }

        private void enableBleNotifications(Connection connection) {
            if (connection.getType() == ConnectionType.BLE_DEVICE_CONNECTION) {
                ((BleConnection) connection).setNotification("f8a54120-b041-11e4-9be7-0002a5d5c51b", true);
            }
        }

        @Override
        public void onStart() {
            for (ConnectionAdapter listener : listeners) {
                listener.onStart();
            }
        }

        @Override
        public void onConnected(Connection connection) {
            for (ConnectionAdapter listener : listeners) {
                listener.onConnected(connection);
            }
        }

        /**
         * For a known charger, it attaches or re-arms a ReaderConnection. For an unknown address,
         * it starts location updates. Afterwards it notifies connection callbacks and refreshes
         * the stored state of the matching connected device.
         */
        @Override
        public void onDisconnected(Connection connection) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                ConnectionAdapter listener = (ConnectionAdapter) iterator.next();
                listener.onDisconnected(connection);
            }

            // Only the first charger matching on address and serial number is used.
            List<ChargerDevice> devices = Stream.of(DeviceManager.getInstance().getChargers())
                    .filter(device -> matchesDevice(connection, device)).toList();

            if (!devices.isEmpty()) {
                ChargerDevice device = devices.get(0);
                device.setConnectionState(connection.getState());

                // An untracked charger goes through connectDevice. A tracked one gets its listener
                // registered again and, if the link is ready, the same timed disconnect, notify
                // and connect sequence.
                if (!connections.containsKey(device)) {
                    connectDevice(connection, device);
                } else {
                    ReaderConnection readerConnection = connections.get(device);
                    if (readerConnection != null) {
                        readerConnection.registerListener();

                        if (connection.getState() == ConnectionState.STATE_READY_TO_USE) {
                            readerConnection.startReader();

                            mainHandler.postDelayed(connection::disconnect, 300);
                            mainHandler.postDelayed(() -> enableBleNotifications(connection), 800);
                            mainHandler.postDelayed(connection::connect, 1200);
                        }

                        connectedDevices.add(device);
                    }
                }
            } else {
                startLocationUpdates(connection);
            }

            // Connection callbacks are looked up with a key that holds only the address.
            ChargerDevice dummyDevice = new ChargerDevice();
            dummyDevice.setAddress(connection.getAddress());
            notifyConnectionCallbacks(dummyDevice, connection);

            // Location updates start only when the stored state of the first connected device with
            // this address differs from the connection's state.
            for (ChargerDevice chargerDevice : connectedDevices) {
                if (chargerDevice.getAddress().equalsIgnoreCase(connection.getAddress())) {
                    if (chargerDevice.getConnectionState() != connection.getState()) {
                        chargerDevice.setConnectionState(connection.getState());
                        startLocationUpdates(connection);
                    }
                    break;
                }
            }
        }

        /**
         * Also driven by BluetoothStateReceiver after it forces STATE_DISCONNECTED. It stops the
         * reader and drops tracking for the address, then replays the protocol through
         * onResponseReceived.
         */
        @Override
        public void onReady(Connection connection) {
            for (ConnectionAdapter listener : listeners) {
                listener.onReady(connection);
            }

            ChargerDevice chargerDevice = new ChargerDevice();
            chargerDevice.setAddress(connection.getAddress());
            // The lookup uses an address-only ChargerDevice, so any reader is stopped before the
            // state check below.
            ReaderConnection readerConnection = connections.get(chargerDevice);

            if (readerConnection != null) {
                readerConnection.unregisterListener();
                readerConnection.stopReader();
            }

            // Only the first device with a matching address is checked. The break right after the
            // removals means the iterator is never advanced once connectedDevices has changed.
            for (ChargerDevice device : connectedDevices) {
                if (device.getAddress().equalsIgnoreCase(connection.getAddress())) {
                    if (device.getConnectionState() != connection.getState()) {
                        device.setConnectionState(connection.getState());
                        notifyConnectionCallbacks(device, connection);
                        if (DeviceManager.getInstance().isTrackingLocation()) {
                            NotificationHelper.getInstance().showLastKnownLocation(ChargerDeviceRepository.getInstance().getByAddress(connection.getAddress()));
                        }
                        startLocationUpdates(connection);
                        connections.remove(device);
                        connectedDevices.remove(device);
                    }
                    break;
                }
            }

            // Runs for every ready event, tracked or not, so plug-state handling and plug
            // callbacks see the final state, with a null protocol falling through to the UNPLUGGED
            // path.
            statusListener.onResponseReceived(connection, connection.getProtocol());
        }
    }
}

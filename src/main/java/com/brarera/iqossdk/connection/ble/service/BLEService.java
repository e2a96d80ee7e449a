/*
 * Runs an Android service that finds BLE devices and keeps one BleConnection per device address in
 * a process-wide map. It reports changes in that map to the listeners held by ConnectionCallback.
 * Devices enter the map from the bonded list at onCreate and onStartCommand, from scan results
 * that advertise SERVICE_UUID, and from bond-state broadcasts. They leave when their bond is
 * removed, when a once-per-second sweep finds them still in STATE_FOUND after 30 seconds, or when
 * the check run before each scan finds them no longer bonded. Clients bind through LocalBinder and
 * call the public methods on the service to scan, connect and remove bonds.
 */
package com.brarera.iqossdk.connection.ble.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v4.app.NotificationCompat;

import com.neovisionaries.bluetooth.ble.advertising.ADManufacturerSpecific;
import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.UUIDs;
import com.brarera.iqossdk.AppResources;
import com.brarera.iqossdk.connection.ConnectEventBroadcastReceiver;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionListener;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.connection.ble.BleConnection;
import com.brarera.iqossdk.connection.manager.ConnectionCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BLEService extends Service {

    private static final String TAG = BLEService.class.getSimpleName();
    /**
     * Static, so every instance of the service in the process shares the same
     * address-to-connection map. ConcurrentHashMap lets the sweeps below remove entries while
     * another iterator is walking the map, without a ConcurrentModificationException.
     */
    private static final Map<String, BleConnection> DEVICES = new ConcurrentHashMap<>();
    /**
     * Used both as the Lollipop ScanFilter service UUID and as the value hasServiceUuid looks for
     * in legacy scan records.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("DAEBB240-B041-11E4-9E45-0002A5D5C51B");
    private final IBinder binder = new LocalBinder();
    /**
     * Set in onCreate and handed to every new BleConnection. Because Service lifecycle callbacks
     * run on the main thread, this is the main looper.
     */
    private volatile Looper scanLooper;
    private volatile Handler scanHandler;
    /**
     * Cleared by disconnectAll and onDestroy so that the next initBluetoothAdapter call fetches
     * the adapter again.
     */
    private boolean adapterReady = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver stateReceiver;
    /**
     * Volatile because it is read by isScanning and onDestroy but written from startScanning and
     * stopScanning, which callers may invoke from any thread.
     */
    private volatile boolean scanning = false;
    /**
     * Only one of the two scan callbacks is ever non-null; the constructor picks it from the SDK
     * level, and the start and stop paths check for null before using it.
     */
    private BLEService.LollipopScanCallback lollipopCallback;
    private BLEService.LegacyScanCallback legacyCallback;
    private TimerTask periodicTask;
    private Timer periodicTimer;
    private final ConnectEventBroadcastReceiver connectEventReceiver;

    /**
     * Picks the scan API once per instance: ScanCallback on Lollipop and later, LeScanCallback
     * before.
     */
    public BLEService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.lollipopCallback = new BLEService.LollipopScanCallback();
        } else {
            this.legacyCallback = new BLEService.LegacyScanCallback();
        }

        this.connectEventReceiver = new ConnectEventBroadcastReceiver();
    }

    private synchronized void addDevice(BluetoothDevice device) {
        this.registerDevice(device, false);
    }

    /**
     * Adds a connection only for a non-null address that is not yet in the map, so a repeated call
     * for the same device notifies no one. Each listener gets onConnected and then onStart. With
     * connect true, the connect is posted to the main looper after the listeners have run.
     */
    private synchronized void registerDevice(BluetoothDevice device, boolean connect) {
        if (device != null) {
            String address = device.getAddress();
            if (address != null && DEVICES.get(address) == null) {
                BleConnection deviceConnection = new BleConnection(this, device, this.scanLooper);
                DEVICES.put(address, deviceConnection);
                Iterator listeners = ConnectionCallback.getInstance().getListeners().iterator();

                while (listeners.hasNext()) {
                    ConnectionListener listener = (ConnectionListener) listeners.next();
                    listener.onConnected(deviceConnection);
                    listener.onStart();
                }

                if (connect) {
                    this.mainHandler.post(deviceConnection::connect);
                }
            }
        }
    }

    /**
     * Returns true for any name containing the fixed substring or equal to the fixed word ignoring
     * case. Otherwise it checks each space-separated token for a palindrome. Example: for "X
     * ABBA", the token "X" skips the inner loop, then "ABBA" matches A/A and B/B, so the result is
     * true. For "AB", the first pair differs and the result is false.
     */
    public static boolean isSupportedDevice(String devName) {
        if (devName == null) {
            return false;
        } else if (devName.contains("IQOS")) {
            return true;
        } else if (devName.equalsIgnoreCase("DUO")) {
            return true;
        } else {
            // Accepts names where a space-separated token of two or more characters reads the same backwards
            String[] tokens = devName.split(" ");
            int tokenCount = tokens.length;
            boolean palindrome = false;

            for (int t = 0; t < tokenCount; ++t) {
                String token = tokens[t];
                // The match found in the previous token is returned at the start of the next
                // iteration; for a match in the last token, the final return covers it.
                if (palindrome) {
                    return true;
                }

                char[] tokenChars = token.toCharArray();

                for (int i = 0; i < tokenChars.length / 2; ++i) {
                    if (tokenChars[i] != tokenChars[tokenChars.length - i - 1]) {
                        palindrome = false;
                        break;
                    }

                    palindrome = true;
                }
            }

            return palindrome;
        }
    }

    /**
     * Returns true as soon as any array from getUUIDs() contains SERVICE_UUID; null arrays are skipped
     * and an empty list gives false.
     */
    private boolean hasServiceUuid(List<UUIDs> adStructs) {
        Iterator iterator = adStructs.iterator();

        while (iterator.hasNext()) {
            UUIDs adStructService = (UUIDs) iterator.next();
            UUID[] serviceUuids = adStructService.getUUIDs();
            if (serviceUuids != null) {
                int count = serviceUuids.length;

                for (int i = 0; i < count; ++i) {
                    UUID serviceUuid = serviceUuids[i];
                    if (serviceUuid.equals(SERVICE_UUID)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A scan record matches only when it has at least one UUID structure holding SERVICE_UUID and
     * manufacturer data that passes hasDiscoverableFlag. A record missing either part gives false.
     */
    private boolean matchesScanRecord(List<UUIDs> adStructs, byte[] manufacturerData) {
        return adStructs != null
                && manufacturerData != null
                && this.hasServiceUuid(adStructs)
                && this.hasDiscoverableFlag(manufacturerData);
    }

    // Lowest bit of the third byte marks the device as discoverable
    private boolean hasDiscoverableFlag(byte[] flags) {
        // Example: data {0x00, 0x00, 0x03} gives 0x03 & 1 = 1, so true. Any array shorter than
        // three bytes gives false.
        return flags != null && flags.length >= 3 && (flags[2] & 1) != 0;
    }

    private synchronized BleConnection getDevice(String uid) {
        return DEVICES.get(uid);
    }

    /**
     * Each listener gets onStart after a removal; an unknown uid changes nothing and notifies no
     * one. The connection itself is not released here, so callers that need it released must do
     * so, as the bond receiver in onCreate does.
     */
    private synchronized void removeDevice(String uid) {
        BleConnection c = DEVICES.get(uid);
        if (c != null) {
            DEVICES.remove(uid);
            Iterator listeners = ConnectionCallback.getInstance().getListeners().iterator();

            while (listeners.hasNext()) {
                ConnectionListener l = (ConnectionListener) listeners.next();
                l.onStart();
            }
        }

    }

    /**
     * NotificationChannel exists only from API 26, which is why onStartCommand calls this only at
     * SDK 26 or above. The channel's sound is cleared, and tapping the notification sends the
     * FOREGROUND_NOTIFICATION_CLICK broadcast.
     */
    private void showForegroundNotification() {
        String channelId = "com.brarera.iqos.BLUETOOTH_SERVICE_CHANNEL";
        String channelName = "BLE Service";
        NotificationChannel serviceChannel = new NotificationChannel(channelId, channelName, 3);
        serviceChannel.setSound(null, null);
        NotificationManager manager = (NotificationManager) this.getSystemService("notification");
        if (manager != null) {
            manager.createNotificationChannel(serviceChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        Intent onClickIntent = new Intent("com.brarera.broadcast.FOREGROUND_NOTIFICATION_CLICK");
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(this, 0, onClickIntent, 0);
        builder.setSmallIcon(AppResources.Drawable.notification)
                .setContentIntent(onClickPendingIntent);
        this.startForeground(87, builder.build());
    }

    @TargetApi(21)
    private void scheduleLollipopScan() {
        // Posting to scanHandler means the scan starts on the scan looper's thread, not on the
        // caller's.
        this.scanHandler.post(this::startLollipopScan);
    }

    private void scheduleLegacyScan() {
        this.mainHandler.post(this::startLegacyScan);
    }

    /**
     * Fetches the adapter only when none is held or adapterReady was cleared, so repeated calls
     * from the scan paths and lifecycle methods cost nothing once it is set.
     */
    private synchronized void initBluetoothAdapter() {
        if (this.bluetoothAdapter == null || !this.adapterReady) {
            BluetoothManager manager = (BluetoothManager) this.getApplicationContext().getSystemService("bluetooth");
            this.bluetoothAdapter = manager.getAdapter();
            this.adapterReady = true;
        }
    }

    /**
     * Cancels the earlier sweep task, if any, then runs removeStaleDevices on a new Timer thread
     * every 1000 ms, starting after a 1000 ms delay.
     */
    private void startPeriodicCheck() {
        Timer timer = new Timer();
        if (this.periodicTask != null) {
            this.periodicTask.cancel();
        }

        this.periodicTask = new TimerTask() {
            @Override
            public void run() {
                BLEService.this.removeStaleDevices();
            }
        };
        timer.schedule(this.periodicTask, 1000L, 1000L);
        this.periodicTimer = timer;
    }

    /**
     * Runs before every scan start. Any mapped connection whose address does not match a bonded
     * device, compared ignoring case, is removed through removeDevice, so each listener gets
     * onStart once per removal. Nothing is removed while Bluetooth is off.
     */
    private void removeUnbondedDevices() {
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
            Iterator connections = this.getDevices().values().iterator();

            while (connections.hasNext()) {
                BleConnection connection = (BleConnection) connections.next();
                BluetoothDevice device = connection.getBluetoothDevice();
                if (device != null && device.getAddress() != null) {
                    boolean alreadyPaired = false;
                    Iterator paired = pairedDevices.iterator();

                    while (paired.hasNext()) {
                        BluetoothDevice pairedDevice = (BluetoothDevice) paired.next();
                        if (device.getAddress().equalsIgnoreCase(pairedDevice.getAddress())) {
                            alreadyPaired = true;
                            break;
                        }
                    }

                    if (!alreadyPaired) {
                        this.removeDevice(device.getAddress());
                    }
                }
            }
        }

    }

    // Drops devices that were only found by scanning and not seen for 30 seconds
    private synchronized void removeStaleDevices() {
        // Keys are gathered in a first pass and removed in a second, so the age test sees the
        // whole map before anything changes. Listeners then get onStart once per removal from
        // removeDevice, plus once more here when at least one entry was dropped.
        boolean needNotify = false;
        ArrayList removedList = new ArrayList();
        Iterator iterator = DEVICES.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            BleConnection connection = (BleConnection) entry.getValue();
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (connection.getState() == ConnectionState.STATE_FOUND) {
                // createdTime is reset by the scan callbacks each time a known device is seen
                // again, so this measures time since the last sighting. Example: createdTime 10000
                // and now 41000 give 31000, which is over 30000, so the entry is removed.
                long timePassed = currentTime - connection.createdTime;
                if (timePassed > 30000L) {
                    removedList.add(key);
                }
            }
        }

        iterator = removedList.iterator();

        while (iterator.hasNext()) {
            String removedKey = (String) iterator.next();
            this.removeDevice(removedKey);
            needNotify = true;
        }

        if (needNotify) {
            iterator = ConnectionCallback.getInstance().getListeners().iterator();

            while (iterator.hasNext()) {
                ConnectionListener l = (ConnectionListener) iterator.next();
                l.onStart();
            }
        }

    }


    private void startLegacyScan() {
        this.initBluetoothAdapter();
        this.removeUnbondedDevices();
        // The legacy scan starts without a filter; onLeScan does the name and scan record checks
        // itself.
        if (this.legacyCallback != null && this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            this.bluetoothAdapter.startLeScan(this.legacyCallback);
        }
    }

    private void startLollipopScan() {
        this.initBluetoothAdapter();
        this.removeUnbondedDevices();
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            BluetoothLeScanner scanner = this.bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                // Here the system applies the service UUID filter, so LollipopScanCallback accepts
                // every result it gets without checking the name or the scan record.
                ScanFilter scanFilter = (new ScanFilter.Builder()).setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
                ScanSettings scanSettings = (new ScanSettings.Builder()).setScanMode(2).build();
                List scanFilters = new ArrayList();
                scanFilters.add(scanFilter);
                if (this.lollipopCallback != null) {
                    scanner.startScan(scanFilters, scanSettings, this.lollipopCallback);
                }
            }
        }

    }

    /**
     * For each bonded device whose name passes isSupportedDevice, a new entry is added without
     * connecting, and an existing one is told to reconnect. Nothing happens while the adapter is
     * missing or disabled.
     */
    public void connectBondedDevices() {
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            Iterator bonded = this.bluetoothAdapter.getBondedDevices().iterator();

            BleConnection device;
            while (bonded.hasNext()) {
                BluetoothDevice bldv = (BluetoothDevice) bonded.next();
                device = this.getDevice(bldv.getAddress());
                String bleConnection = bldv.getName();
                if (isSupportedDevice(bleConnection)) {
                    if (device == null) {
                        this.addDevice(bldv);
                    } else {
                        device.reconnect();
                    }
                }
            }
        }

    }

    /**
     * Whatever the state, each listener gets onStart at the end, but only when deviceId is already
     * in the map; unknown ids notify no one.
     */
    public void onDeviceStateChanged(String deviceId, ConnectionState state) {
        BleConnection connection = this.getDevice(deviceId);
        if (connection != null) {
            Iterator listeners;
            ConnectionListener l;
            if (state == ConnectionState.STATE_DISCONNECTED) {
                listeners = ConnectionCallback.getInstance().getListeners().iterator();

                while (listeners.hasNext()) {
                    l = (ConnectionListener) listeners.next();
                    l.onReady(connection);
                }
            } else if (state == ConnectionState.STATE_FOUND) {
                listeners = ConnectionCallback.getInstance().getListeners().iterator();

                while (listeners.hasNext()) {
                    l = (ConnectionListener) listeners.next();
                    l.onConnected(connection);
                }
            } else if (state == ConnectionState.STATE_READY_TO_USE || state == ConnectionState.STATE_CONNECTED) {
                listeners = ConnectionCallback.getInstance().getListeners().iterator();

                while (listeners.hasNext()) {
                    l = (ConnectionListener) listeners.next();
                    l.onDisconnected(connection);
                }
            }

            listeners = ConnectionCallback.getInstance().getListeners().iterator();

            while (listeners.hasNext()) {
                l = (ConnectionListener) listeners.next();
                l.onStart();
            }
        }

    }

    /**
     * The flag is set before the scan is posted, so isScanning reports true even before the scan
     * has actually started.
     */
    public void startScanning() {
        this.scanning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.scheduleLollipopScan();
        } else {
            this.scheduleLegacyScan();
        }

    }

    /**
     * Acts only on an address found in the bonded set (compared ignoring case) that is also
     * already in the map. The map lookup uses bleAddress exactly as given, so its case must match
     * the key. Unbonded or unmapped addresses are ignored.
     */
    public void connectDevice(String bleAddress) {
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
            boolean isNonFirstConnect = false;
            Iterator paired = pairedDevices.iterator();

            while (paired.hasNext()) {
                BluetoothDevice pairedDevice = (BluetoothDevice) paired.next();
                String currAddress = pairedDevice.getAddress();
                if (currAddress != null && currAddress.equalsIgnoreCase(bleAddress)) {
                    isNonFirstConnect = true;
                    break;
                }
            }

            if (isNonFirstConnect) {
                BleConnection connection = this.getDevice(bleAddress);
                if (connection != null) {
                    connection.reconnect();
                }
            }
        }

    }

    /**
     * Clears the flag first, then stops whichever scan API the constructor chose, but only while
     * the adapter exists and is enabled.
     */
    public void stopScanning() {
        this.scanning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled() && this.lollipopCallback != null) {
                this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this.lollipopCallback);
            }
        } else if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled() && this.legacyCallback != null) {
            this.bluetoothAdapter.stopLeScan(this.legacyCallback);
        }

    }

    public void reconnectDevice(String bleAddress) {
        if (bleAddress != null) {
            BleConnection connection = this.getDevice(bleAddress);
            if (connection != null) {
                // Unlike connectDevice, this does not check the bond and posts the connect
                // (isConnected) to the main looper.
                this.mainHandler.post(connection::isConnected);
            }
        }

    }

    /**
     * Any failure to find or invoke the method is swallowed, so callers get no signal of success.
     * The map entry is removed later by the bond-state receiver once the broadcast arrives.
     */
    public void removeBond(String bleAddress) {
        if (bleAddress != null && this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(bleAddress);
            if (device != null) {
                try {
                    // removeBond is hidden from the public API, so it is called by reflection
                    Method method = device.getClass().getMethod("removeBond");
                    method.invoke(device);
                } catch (Exception ignored) {
                }
            }
        }

    }

    public boolean isScanning() {
        return this.scanning;
    }

    /**
     * Returns the shared static map itself, not a copy, so callers see and can change the live set
     * of connections.
     */
    public synchronized Map<String, BleConnection> getDevices() {
        return DEVICES;
    }

    /**
     * Disconnects every mapped connection but leaves the entries in the map. Clearing adapterReady
     * makes the next initBluetoothAdapter fetch the adapter again.
     */
    public void disconnectAll() {
        this.adapterReady = false;
        Iterator connections = this.getDevices().values().iterator();

        while (connections.hasNext()) {
            BleConnection connection = (BleConnection) connections.next();
            connection.disconnect();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so scanLooper is the main looper and scanHandler posts
        // there too.
        this.scanLooper = Looper.myLooper();
        this.scanHandler = new Handler(this.scanLooper);
        this.stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
                int oldState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -1);
                // A device whose previous bond state was 12 and new state is 10 is removed from
                // the map before its connection is released, so listeners are notified while the
                // connection object is still intact.
                if (state == 10 && oldState == 12) {
                    String address = ((BluetoothDevice) intent
                            .getParcelableExtra(
                                    "android.bluetooth.device.extra.DEVICE")).getAddress();
                    if (address != null) {
                        BleConnection connection = BLEService.this.getDevice(address);
                        if (connection != null) {
                            BLEService.this.removeDevice(address);
                            connection.release();
                        }
                    }
                } else if (oldState == 11 && state == 12) {
                    BluetoothDevice device = (BluetoothDevice) intent
                            .getParcelableExtra(
                                    "android.bluetooth.device.extra.DEVICE");
                    if (device != null && device.getAddress() != null) {
                        if (BLEService.isSupportedDevice(device.getName())) {
                            BleConnection conn = BLEService.this.getDevice(device.getAddress());
                            if (conn != null) {
                                BLEService.this.mainHandler.post(conn::isConnected);
                            } else {
                                BLEService.this.registerDevice(device, true);
                            }

                        }
                    }
                }
            }
        };
        IntentFilter androidInternalFilter = new IntentFilter();
        androidInternalFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        androidInternalFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        androidInternalFilter.addAction("ACTION_RECONNECT_ALARM");
        // Registration of the connection-event receiver is wrapped so that a failure there still
        // lets the bond receiver, adapter setup and sweep below go ahead.
        try {
            this.registerReceiver(this.connectEventReceiver, androidInternalFilter);
        } catch (Exception ignored) {
        }
        IntentFilter externalFilter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
        this.registerReceiver(this.stateReceiver, externalFilter);
        this.initBluetoothAdapter();
        this.startPeriodicCheck();

        // Bonded devices with supported names are added here without connecting;
        // connectBondedDevices in onStartCommand later handles connecting or reconnecting them.
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
            Iterator paired = pairedDevices.iterator();

            while (paired.hasNext()) {
                BluetoothDevice bd = (BluetoothDevice) paired.next();
                if (this.getDevice(bd.getAddress()) == null && isSupportedDevice(bd.getName())) {
                    this.addDevice(bd);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan only if one was started, then stops the sweep timer before unregistering
        // receivers and disconnecting every mapped connection. The entries stay in the static map.
        if (this.scanning) {
            this.stopScanning();
        }
        if (this.periodicTimer != null) {
            this.periodicTimer.cancel();
        }
        this.adapterReady = false;
        this.unregisterReceiver(this.connectEventReceiver);
        this.unregisterReceiver(this.stateReceiver);
        Iterator connections = this.getDevices().values().iterator();

        while (connections.hasNext()) {
            BleConnection connection = (BleConnection) connections.next();
            connection.disconnect();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The adapter is fetched before connectBondedDevices reads it, and the foreground
        // notification is shown before any connection work starts.
        this.initBluetoothAdapter();
        if (Build.VERSION.SDK_INT >= 26) {
            this.showForegroundNotification();
        }

        this.connectBondedDevices();
        return super.onStartCommand(intent, flags, startId);
    }

    private class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
        private LegacyScanCallback() {
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecordBytes) {
            // Collects every UUID structure in the record, but manufacturer data is overwritten on
            // each match, so only the last manufacturer-specific structure's bytes reach
            // matchesScanRecord.
            List adStructs = new ArrayList();
            byte[] manufacturerData = null;
            List structures = ADPayloadParser.getInstance().parse(scanRecordBytes);
            Iterator iterator = structures.iterator();

            while (iterator.hasNext()) {
                ADStructure adTypeStructure = (ADStructure) iterator.next();
                if (adTypeStructure instanceof UUIDs) {
                    adStructs.add((UUIDs) adTypeStructure);
                } else if (adTypeStructure instanceof ADManufacturerSpecific) {
                    manufacturerData = ((ADManufacturerSpecific) adTypeStructure).getData();
                }
            }

            // The legacy scan runs unfiltered, so both the device name and the parsed record must
            // match here. If several ADManufacturerSpecific structures are present, only the last
            // one's getData() bytes are checked.
            if (BLEService.isSupportedDevice(device.getName()) && BLEService.this.matchesScanRecord(adStructs, manufacturerData)) {
                this.handleScanDevice(device);
            }

        }

        /**
         * A new address is added without connecting; a known one only has createdTime reset, which
         * keeps it from being dropped by removeStaleDevices.
         */
        private void handleScanDevice(BluetoothDevice device) {
            String bleAddress = device.getAddress();
            if (bleAddress != null) {
                BleConnection existingConnection = BLEService.this.getDevice(bleAddress);
                if (existingConnection == null) {
                    BLEService.this.addDevice(device);
                } else {
                    existingConnection.createdTime = Calendar.getInstance().getTimeInMillis();
                }

            }
        }
    }

    @TargetApi(21)
    private class LollipopScanCallback extends ScanCallback {

        private LollipopScanCallback() {
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        /**
         * A result with no device is ignored. Otherwise it goes through the same add-or-refresh
         * step used by the legacy callback.
         */
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (device != null) {
                this.handleScanDevice(device);
            }

        }

        /**
         * Same add-or-refresh logic as the legacy callback: a new address is added, and a known
         * address gets createdTime reset to now.
         */
        private void handleScanDevice(BluetoothDevice device) {
            String bleAddress = device.getAddress();
            if (bleAddress != null) {
                BleConnection existingConnection = BLEService.this.getDevice(bleAddress);
                if (existingConnection == null) {
                    BLEService.this.addDevice(device);
                } else {
                    existingConnection.createdTime = Calendar.getInstance().getTimeInMillis();
                }

            }
        }
    }

    /**
     * Returned from onBind so a client in the same process can reach the service instance directly
     * through getService.
     */
    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public BLEService getService() {
            return BLEService.this;
        }
    }
}

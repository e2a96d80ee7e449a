// Stand-in: a simulated charger and its holder, answering through Robolectric's Bluetooth shadows and the iqos-jni stand-in.
package com.brarera.iqossdk.connection.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brarera.iqossdk.connection.ble.service.BLEService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One charger with its holder, seen by the app over BLE. Its state is plain fields; the GATT side
 * sends status and battery notifications, and the native stand-in answers SCP requests from it.
 */
public class SimulatedDevice {
    public static final String STATUS = "ecdfa4c0-b041-11e4-8b67-0002a5d5c51b";
    public static final String BATTERY = "f8a54120-b041-11e4-9be7-0002a5d5c51b";
    private static final String SCP_CHANNEL = "e16c6e20-b041-11e4-a4c3-0002a5d5c51b";
    private static final String SCP_CHANNEL_2 = "15c32c40-b042-11e4-a643-0002a5d5c51b";
    private static final String SCP_READ = "04941060-b042-11e4-8bf6-0002a5d5c51b";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Map<String, SimulatedDevice> DEVICES = new ConcurrentHashMap<>();

    public final String address;
    public String name = "DUO";
    public char productCode = 'C';
    public char variantCode = '#';
    public String chargerSerial = "SIMCHARGER0001";
    public long chargerDeviceNumber = 1001;
    public String holderSerial = "SIMHOLDER0001";
    public long holderDeviceNumber = 2001;
    public String chargerFirmware = "1.2.3";
    public String holderFirmware = "4.5.6";
    /** Epoch date of the charger clock (UTC) and the clock in seconds since it. */
    public int epochYear = 2020, epochMonth = 1, epochDay = 1;
    private long clockSeconds = -1;
    private long clockSetAt;
    public volatile int batteryLevel = 80;
    /** 0 unplugged, 1 charging, 2 charged, 3 ready to use, 4 cleaning (BatteryEvent order). */
    public volatile int batteryState = 3;
    public int statusFlags;
    public int holderStatus;
    public int holderWarnings;
    /** Haptic profile: mode and five vibration values. */
    public short[] haptic = {3, 0, 0, 0, 0, 0};
    public short holderChargedVibration = 1;
    public int holderChargedVibrationMs = 500;
    public final Map<Short, short[]> holderAttributes = new ConcurrentHashMap<>();
    public long chargerEnergy = 12000;
    public int chargerCleanings = 3;
    public int chargerRecharges = 40;
    public int holderCleanings = 2;
    public long holderCleaningEnergy = 300;
    public long holderExperienceEnergy = 9000;
    public int recordCapacity = 100;
    /** Usage records: start time (s since epoch), puffs, energy, duration, end reason, puff times. */
    public final List<long[]> usageRecords = new ArrayList<>();
    /** Error-log records: time offset (s since epoch), level, error, data1, data2. */
    public final List<long[]> chargerErrorLog = new ArrayList<>();
    public final List<long[]> holderErrorLog = new ArrayList<>();
    public long errorBits;
    public long selfTestBits;
    /** Experiences the plugged holder is charged for. */
    public short holderCharge = 2;
    public short cleaningState = 0;
    public volatile boolean vibrating;
    public volatile int deviceResets;
    public volatile int holderResets;
    public volatile boolean scpAvailable = true;

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattService service;

    private SimulatedDevice(String address) {
        this.address = address;
    }

    public static SimulatedDevice find(String address) {
        return address == null ? null : DEVICES.get(address);
    }

    /**
     * Switches the adapter on and makes the device known to it, bonded or not.
     */
    public static SimulatedDevice install(Context context, String address, boolean bonded) {
        SimulatedDevice sim = new SimulatedDevice(address);
        DEVICES.put(address, sim);
        BluetoothAdapter adapter = adapter(context);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        sim.device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(sim.device);
        shadowDevice.setName(sim.name);
        shadowDevice.setCreatedBond(true);
        shadowDevice.setGattConnectionInterceptor(sim::onGattConnection);
        if (bonded) {
            shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
            Set<BluetoothDevice> set = new HashSet<>(adapter.getBondedDevices());
            set.add(sim.device);
            shadowAdapter.setBondedDevices(set);
        }
        return sim;
    }

    private static BluetoothAdapter adapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Advertises the device: a scan started later finds it, and running scans hear it now.
     */
    public void advertise(Context context) {
        byte[] uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(BLEService.SERVICE_UUID.getLeastSignificantBits())
                .putLong(BLEService.SERVICE_UUID.getMostSignificantBits()).array();
        ByteBuffer adv = ByteBuffer.allocate(31);
        adv.put(new byte[]{2, 1, 6, 17, 7}).put(uuid);
        adv.put(new byte[]{4, 9, 'D', 'U', 'O', 4, (byte) 0xFF, 0, 0, 1});
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter(context).getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(1, result);
        }
    }

    /**
     * Completes pairing as the system would: the device is bonded and the bond broadcast is sent.
     */
    public void bond(Context context) {
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter(context));
        Set<BluetoothDevice> set = new HashSet<>(adapter(context).getBondedDevices());
        set.add(device);
        shadowAdapter.setBondedDevices(set);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
    }

    private void onGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        service = new BluetoothGattService(BLEService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        addCharacteristic(service, STATUS, read | notify);
        addCharacteristic(service, BATTERY, read | notify);
        addCharacteristic(service, SCP_CHANNEL, read | write | notify);
        addCharacteristic(service, SCP_CHANNEL_2, notify);
        addCharacteristic(service, SCP_READ, read | write);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        shadowGatt.addDiscoverableService(service);
        for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
            shadowGatt.allowCharacteristicNotification(ch);
        }
        updateCharacteristics();
        // The link comes up once the app holds the GATT, as a radio connection would.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shadowGatt.isConnected() && !shadowGatt.isClosed()) {
                newGatt.connect();
            }
        });
    }

    private static void addCharacteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
    }

    /**
     * Whether the app holds an open, connected GATT to this device.
     */
    public boolean isConnected() {
        if (gatt == null) {
            return false;
        }
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        return shadowGatt.isConnected() && !shadowGatt.isClosed();
    }

    /**
     * Drops the radio link: the app hears a disconnection.
     */
    public void dropLink() {
        BluetoothGatt current = gatt;
        if (current != null) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(current);
            shadowGatt.getGattCallback().onConnectionStateChange(current, 8, 0);
        }
    }

    /**
     * The status payload: presence mask, charger flags, battery event, charge state, holder status
     * and holder warnings (DeviceStatusParser's layout).
     */
    public byte[] statusPayload() {
        return new byte[]{0x00, 0x1F, (byte) statusFlags, (byte) batteryState, 0, (byte) (batteryState == 1 ? 1 : 0),
                (byte) holderStatus, (byte) holderWarnings};
    }

    private void updateCharacteristics() {
        if (service == null) {
            return;
        }
        service.getCharacteristic(UUID.fromString(STATUS)).setValue(statusPayload());
        service.getCharacteristic(UUID.fromString(BATTERY)).setValue(new byte[]{(byte) batteryLevel});
    }

    /**
     * Sends the current status and battery level as notifications.
     */
    public void notifyStatus() {
        notifyCharacteristic(STATUS, statusPayload());
        notifyCharacteristic(BATTERY, new byte[]{(byte) batteryLevel});
    }

    private void notifyCharacteristic(String uuid, byte[] value) {
        BluetoothGatt current = gatt;
        if (current == null || !isConnected()) {
            return;
        }
        BluetoothGattCharacteristic ch = service.getCharacteristic(UUID.fromString(uuid));
        ch.setValue(value);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(current);
        shadowGatt.getGattCallback().onCharacteristicChanged(current, ch);
    }

    /**
     * The charger clock, in seconds since its epoch date; it runs from the last time written.
     */
    public synchronized long getClockSeconds() {
        if (clockSeconds < 0) {
            java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(epochYear, epochMonth - 1, epochDay);
            setClockSeconds((System.currentTimeMillis() - c.getTimeInMillis()) / 1000);
        }
        return clockSeconds + (System.currentTimeMillis() - clockSetAt) / 1000;
    }

    public synchronized void setClockSeconds(long seconds) {
        clockSeconds = seconds;
        clockSetAt = System.currentTimeMillis();
    }
}

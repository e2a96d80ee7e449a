/*
 * Reconciles the system's list of bonded Bluetooth devices with the app's stored charger records,
 * and starts connections to bonded devices. Every public operation begins with getBondedDevices. A
 * null result there (old API level, no Bluetooth service or adapter, or adapter off) makes the
 * lookup and sync methods return empty or do nothing, while clearDeviceCache stores null. Status
 * changes follow one pattern: set the status on the record, persist it through
 * ChargerDeviceRepository, then emit a StorageHolder event on the application bus. A cached set of
 * bonded addresses in ConfigStore lets refreshPairedDevices spot addresses that were not bonded at
 * the last snapshot.
 */
package com.brarera.iqos.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.brarera.iqos.helpers.connection.DeviceConnectionManager;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.main.events.models.StorageHolder;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.ble.service.BLEService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class BluetoothDeviceHelper {

	private static final String TAG = "e";

	/**
	 * Scans the bonded set for an exact, case-sensitive address match. Returns null when none
	 * matches or when bonded devices can't be read.
	 */
	public static BluetoothDevice findBondedDevice(@NonNull String address) {

		Set<BluetoothDevice> bondedDevices = getBondedDevices();
		if (bondedDevices != null) {
			for (BluetoothDevice device : bondedDevices) {
				if (device.getAddress().equals(address)) {
					return device;
				}
			}
		}
		return null;
	}

	/**
	 * Returns bonded devices whose name BLEService accepts and whose address is absent from
	 * deviceInfos. For example, bonded {A, B} with known {A} gives [B] if B's name is supported.
	 * Returns an empty list when bonded devices can't be read.
	 */
	public static List<BluetoothDevice> getNearbyDevices(List<DeviceInfo> deviceInfos) {
		Set<BluetoothDevice> bluetoothDevices = getBondedDevices();
		if (bluetoothDevices != null) {
			Set<String> addresses = Stream.of(deviceInfos).map((Function<DeviceInfo, String>) DeviceInfo::getAddress).collect(Collectors.toSet());
			return Stream.of(bluetoothDevices)
					.filter((Predicate<BluetoothDevice>) BluetoothDeviceHelper::isBleDevice)
					.filter((Predicate<BluetoothDevice>) device -> isNotBondedDevice(addresses, device))
					.toList();
		}
		return Collections.emptyList();
	}

	/**
	 * Brings stored records in line with the bond list. A record whose address is not bonded
	 * becomes UNPAIRED, and an UNPAIRED record whose address is bonded again becomes OS_PAIRED;
	 * other records are left as they are.
	 */
	public static void syncPairedDevices() {
		Set<BluetoothDevice> bondedDevices = getBondedDevices();
		if (bondedDevices != null) {
			Set<String> deviceAddresses = Stream.of(bondedDevices).map((Function<BluetoothDevice, String>) BluetoothDevice::getAddress).collect(Collectors.toSet());
			List<ChargerDevice> registeredDevices = ChargerDeviceRepository.getInstance().getAll();

			// registered devices that are no longer bonded and not yet marked as unpaired
			List<ChargerDevice> missingDevices = Stream.of(registeredDevices)
					.filterNot((Predicate<ChargerDevice>) device -> BluetoothDeviceHelper.isStoredDevice(deviceAddresses, device))
					.filterNot((Predicate<ChargerDevice>) BluetoothDeviceHelper::isUnpaired).collect(Collectors.toList());
			// The two lists are disjoint, since one needs the address absent from the bonded set
			// and the other needs it present, so no record is updated twice.
			List<ChargerDevice> pairedDevices = Stream.of(registeredDevices)
					.filter((Predicate<ChargerDevice>) chargerDevice -> BluetoothDeviceHelper.isBondedUnpaired(deviceAddresses, chargerDevice)).collect(Collectors.toList());

			for (ChargerDevice chargerDevice : missingDevices) {
				chargerDevice.setStatus(DeviceInfo.RegistrationStatus.UNPAIRED);
				ChargerDeviceRepository.getInstance().updateStatusOf(chargerDevice);
				IQOSApplication.getInstance().getEventBus().emit(new StorageHolder(chargerDevice));
			}
			for (ChargerDevice chargerDevice : pairedDevices) {
				chargerDevice.setStatus(DeviceInfo.RegistrationStatus.OS_PAIRED);
				ChargerDeviceRepository.getInstance().updateStatusOf(chargerDevice);
				IQOSApplication.getInstance().getEventBus().emit(new StorageHolder(chargerDevice));
			}
		}
	}

	private static boolean isUnpaired(ChargerDevice chargerDevice) {
		return DeviceInfo.RegistrationStatus.UNPAIRED.equals(chargerDevice.getStatus());
	}

	public static void connectToDevice(BluetoothDevice device) {
		DeviceConnectionManager.getInstance().connect(device.getAddress());
	}

	/**
	 * Works from DeviceManager's charger list rather than the repository. Unlike
	 * syncPairedDevices, it re-marks every non-bonded charger UNPAIRED even when it already is,
	 * emitting an event each time.
	 */
	public static void refreshPairedDevices(Context context) {

		Set<BluetoothDevice> bondedDevices = getBondedDevices();
		if (bondedDevices != null) {
			Set<String> deviceAddresses = Stream.of(bondedDevices).map((Function<BluetoothDevice, String>) BluetoothDevice::getAddress).collect(Collectors.toSet());

			List<ChargerDevice> knownDevices = DeviceManager.getInstance().getChargers();
			Stream.of(knownDevices)
					.filter((Predicate<ChargerDevice>) device -> BluetoothDeviceHelper.isNotBonded(deviceAddresses, device))
					.forEach(device -> {
						BluetoothDeviceHelper.markUnpaired(device);
					});

			// Seeds the address cache with the current bonded set the first time. While the cache
			// is null, isNotInCache returns false for every address, so the check below could not
			// fire.
			if (ConfigStore.getInstance().getPairedAddresses() == null) {
				BluetoothDeviceHelper.clearDeviceCache();
			}

			Set<String> knownAddresses = Stream.of(knownDevices).map((Function<ChargerDevice, String>) ChargerDevice::getAddress)
					.collect(Collectors.toSet());

			// Rewrites the cache when at least one bonded address is neither a known charger nor
			// in the cache. Example: cache {A}, bonded {A, B}, chargers {} yields B, so the cache
			// becomes {A, B}; findFirst stops at the first such address because the rewrite covers
			// all of them.
			Stream.of(deviceAddresses)
					.filter((Predicate<String>) address -> BluetoothDeviceHelper.isNotBondedAddress(knownAddresses, address))
					.filter((Predicate<String>) address -> BluetoothDeviceHelper.isNotInCache(address))
					.findFirst()
					.ifPresent(address -> {
						BluetoothDeviceHelper.onSetChanged(address);
					});
		}
	}

	private static boolean isNotBondedAddress(Set<String> knownAddresses, String address) {
		return !knownAddresses.contains(address);
	}

	/**
	 * Replaces the cache with the current bonded addresses. When bonded devices can't be read it
	 * stores null, which makes the next refreshPairedDevices seed it again.
	 */
	public static void clearDeviceCache() {
		Set<BluetoothDevice> bondedDevices = BluetoothDeviceHelper.getBondedDevices();
		Collection<String> addresses = bondedDevices != null ? Stream.of(bondedDevices).map((Function<BluetoothDevice, String>) BluetoothDevice::getAddress)
				.collect(Collectors.toSet()) : null;
		ConfigStore.getInstance().setPairedAddresses(addresses);
	}

	/**
	 * Same status, persist, notify sequence as the loops in syncPairedDevices, applied to one
	 * charger.
	 */
	private static void markUnpaired(ChargerDevice knownDevice) {
		knownDevice.setStatus(DeviceInfo.RegistrationStatus.UNPAIRED);
		ChargerDeviceRepository.getInstance().updateStatusOf(knownDevice);
		IQOSApplication.getInstance().getEventBus().emit(new StorageHolder(knownDevice));
	}

	/**
	 * Refreshes the whole address cache from the current bond list.
	 */
	private static void onSetChanged(String address) {
		clearDeviceCache();
	}

	/**
	 * BLEService decides support from the device name alone.
	 */
	private static boolean isBleDevice(BluetoothDevice bluetoothDevice) {
		return BLEService.isSupportedDevice(bluetoothDevice.getName());
	}

	private static boolean isStoredDevice(Set<String> deviceAddresses, ChargerDevice charger) {
		return deviceAddresses.contains(charger.getAddress());
	}

	private static boolean isBondedUnpaired(Set<String> deviceAddresses, ChargerDevice chargerDevice) {
		return deviceAddresses.contains(chargerDevice.getAddress()) && chargerDevice.getStatus() == DeviceInfo.RegistrationStatus.UNPAIRED;
	}

	private static boolean isNotBondedDevice(Set<String> addresses, BluetoothDevice bondedDevice) {
		return !addresses.contains(bondedDevice.getAddress());
	}

	/**
	 * Connects to each bonded, supported device that DeviceManager does not already list as known,
	 * using getNearbyDevices for the selection.
	 */
	public static void reconnectAll() {

		List<DeviceInfo> knownDevices = DeviceManager.getInstance().getKnownDevices();
		List<BluetoothDevice> nearbyDevices = getNearbyDevices(knownDevices);
		for (BluetoothDevice device : nearbyDevices) {
			BluetoothDeviceHelper.connectToDevice(device);
		}
	}

	/**
	 * A null cache counts as containing every address, so nothing is reported missing before the
	 * cache is seeded.
	 */
	private static boolean isNotInCache(String address) {
		Collection<String> pairedAddresses = ConfigStore.getInstance().getPairedAddresses();
		return pairedAddresses != null && !pairedAddresses.contains(address);
	}

	private static boolean isNotBonded(Set<String> deviceAddresses, ChargerDevice device) {
		return !deviceAddresses.contains(device.getAddress());
	}

	/**
	 * Returns null, not an empty set, when the API level is below 18, the Bluetooth service or
	 * adapter is missing, or the adapter is off. Callers treat null as no information.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	private static Set<BluetoothDevice> getBondedDevices() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothManager bluetoothManager = (BluetoothManager) ConfigStore.getInstance().getContext().getSystemService(Context
					.BLUETOOTH_SERVICE);
			if (bluetoothManager != null) {
				BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
				if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
					return bluetoothAdapter.getBondedDevices();
				}
			}
		}
		return null;
	}
}

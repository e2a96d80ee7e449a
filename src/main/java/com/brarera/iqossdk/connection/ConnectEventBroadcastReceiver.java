/*
 * Turns broadcasts into work on the BLE service, queued through whenServiceReady on
 * ConnectionCallback. A reconnect alarm with a device address reconnects that device. A Bluetooth
 * adapter change to on connects bonded devices, and a change to off disconnects all. Broadcasts
 * without an action, alarms without an address and other adapter states do nothing.
 */
package com.brarera.iqossdk.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarera.iqossdk.connection.manager.ConnectionCallback;
import com.brarera.iqossdk.connection.ble.service.BLEService;

public class ConnectEventBroadcastReceiver extends BroadcastReceiver {

	private final String tag = ConnectEventBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		switch (action) {
			case "ACTION_RECONNECT_ALARM":
				{
					String address = intent.getStringExtra("EXTRA_ALARM_DEVICE_ADDRESS");
					if (address != null) {
						ConnectionCallback.getInstance().whenServiceReady((BLEService service) -> reconnectDevice(address, service));
					}
					break;
				}
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				// -1 is the default for a missing extra and matches neither STATE_ON nor
				// STATE_OFF, so in-between states fall through untouched.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					ConnectionCallback.getInstance().whenServiceReady(BLEService::connectBondedDevices);
				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
					ConnectionCallback.getInstance().whenServiceReady(BLEService::disconnectAll);
				}
				break;
		}
	}

	private static void reconnectDevice(String address, BLEService service) {
		service.connectDevice(address);
	}
}

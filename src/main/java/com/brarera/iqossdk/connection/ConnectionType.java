/*
 * Tells whether a connection runs over Bluetooth Low Energy or USB.
 */
package com.brarera.iqossdk.connection;

public enum ConnectionType {
	BLE_DEVICE_CONNECTION,
	USB_DEVICE_CONNECTION
}

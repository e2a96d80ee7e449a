/*
 * Contract for one device link, BLE or USB per ConnectionType, covering data listeners, name and
 * address, connection state and control, and access to the device's SDK handler, driver and status
 * parser.
 */
package com.brarera.iqossdk.connection;

import com.brarera.iqossdk.sdk.DeviceSdk;
import com.brarera.iqossdk.sdk.DeviceType;
import com.brarera.iqossdk.sdk.scp.status.parse.DeviceStatusParser;

public interface Connection {

	void addListener(ConnectionDataListener listener);
	void removeListener(ConnectionDataListener listener);

	String getName();
	String getAddress();

	boolean isReady();

	boolean isConnected();
	void connect();
	void disconnect();
	void setState(ConnectionState state);
	ConnectionState getState();

	ConnectionType getType();
	DeviceType getSdkHandler();
	DeviceSdk getDriver();
	DeviceStatusParser getProtocol();
}

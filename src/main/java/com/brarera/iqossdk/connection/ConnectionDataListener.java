/*
 * Callbacks from a Connection: one takes an incoming ScpResponse, the other a DeviceStatusParser
 * holding device state.
 */
package com.brarera.iqossdk.connection;

import com.brarera.iqossdk.sdk.scp.status.parse.DeviceStatusParser;
import com.brarera.iqossdk.sdk.scp.status.parse.ScpResponse;

public interface ConnectionDataListener {
	void onDataReceived(Connection connection, ScpResponse bytePack);
	void onResponseReceived(Connection connection, DeviceStatusParser deviceState);
}

/*
 * Callbacks for the start of connecting and a connection's connected, disconnected and ready
 * events.
 */
package com.brarera.iqossdk.connection;

public interface ConnectionListener {
	void onStart();
	void onConnected(Connection connection);
	void onDisconnected(Connection connection);
	void onReady(Connection connection);
}

/*
 * Stages of a connection, from disconnected through found, connecting, connected and ready to
 * disconnecting.
 */
package com.brarera.iqossdk.connection;

public enum ConnectionState {
	STATE_DISCONNECTED,
	STATE_FOUND,
	STATE_CONNECTING,
	STATE_CONNECTED,
	STATE_READY_TO_USE,
	STATE_PROCESS_TO_DISCONNECT
}

/*
 * Fixes the connection type as BLE and gives subclasses a shared protocolHandler, which
 * BleConnection fills when a session starts. Protocol setup and teardown are left to subclasses as
 * abstract hooks.
 */
package com.brarera.iqossdk.connection.ble;

import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionType;
import com.brarera.iqossdk.sdk.scp.error.ScpHandlerException;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;

/**
 * {@link BleConnectionBase} Ble connection base abstract class
 */
public abstract class BleConnectionBase implements Connection {
    protected ScpAttributeList protocolHandler;

    @Override
    public ConnectionType getType() {
        return ConnectionType.BLE_DEVICE_CONNECTION;
    }


    protected abstract void initProtocol() throws ScpHandlerException;

    protected abstract void releaseProtocol();
}

package com.brarera.iqos.helpers.connection;

import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionListener;

/**
 * Connection listener with empty callbacks, so subclasses override only the ones they need.
 */
public abstract class ConnectionAdapter implements ConnectionListener {

    @Override
    public void onStart() {}

    @Override
    public void onConnected(Connection connection) {}

    @Override
    public void onReady(Connection connection) {}

    @Override
    public void onDisconnected(Connection connection) {}

    /**
     * Not declared by ConnectionListener, so no connection event reaches it; it does nothing
     * unless a subclass overrides it.
     */
    public void reset() {}
}

/*
 * Pairs a connection with a DeviceReader built over it for one charger device, plus an optional
 * data listener. startReader and stopReader drive the reader. registerListener and
 * unregisterListener attach the listener to the connection or detach it, and do nothing when no
 * listener was given.
 */
package com.brarera.iqos.helpers.connection;

import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.sync.DeviceReader;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionDataListener;

public class ReaderConnection {

    private final DeviceReader reader;
    private final Connection connection;
    private final ConnectionDataListener listener;

    /**
     * Package-private. The reader is created here from the same connection, so each
     * ReaderConnection owns its own DeviceReader.
     */
    ReaderConnection(Connection connection, ChargerDevice chargerDevice, ConnectionDataListener dataListener) {
        this.connection = connection;
        this.listener = dataListener;
        this.reader = new DeviceReader(connection, chargerDevice);
    }

    public void startReader() {
        reader.start();
    }

    public void stopReader() {
        reader.cancelPending();
    }

    public void registerListener() {
        if (listener != null) {
            this.connection.addListener(listener);
        }
    }

    public void unregisterListener() {
        if (listener != null) {
            this.connection.removeListener(listener);
        }
    }

    public Connection getConnection() {
        return connection;
    }
}

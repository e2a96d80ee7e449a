/*
 * Keeps a static map keyed by charger devices and, when a device changes, copies its name onto
 * every stored key equal to it.
 */
package com.brarera.iqos.reader.sync;

import com.brarera.iqos.reader.storage.device.ChargerDevice;
import java.util.Hashtable;
import java.util.Map;

public class StorageSyncRegistry {

    private final static Map<ChargerDevice, StorageSyncRegistry> registry = new Hashtable<ChargerDevice, StorageSyncRegistry>();

    public static synchronized void refreshMatching(final ChargerDevice changedDevice) {
        for (final ChargerDevice key : registry.keySet()) {
            // The match uses equals, so the stored key object is renamed, not the one passed in.
            if (key.equals(changedDevice)) {
                key.setName(changedDevice.getName());
            }
        }
    }

}

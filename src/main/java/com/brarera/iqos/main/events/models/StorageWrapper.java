/*
 * Wraps the single ChargerDevice given at construction and returns it from getStorage.
 */
package com.brarera.iqos.main.events.models;

import com.brarera.iqos.reader.storage.device.ChargerDevice;

public class StorageWrapper {
    ChargerDevice storage;

    public StorageWrapper(ChargerDevice storage) {
        this.storage = storage;
    }

    public ChargerDevice getStorage() {
        return storage;
    }
}

package com.brarera.iqos.main.events.models;

import com.brarera.iqos.reader.storage.device.ChargerDevice;

//Holds storage
//Will be using to trigger restore function
public class StorageHolder {
    private ChargerDevice storage;

    /**
     * Event payload. The ChargerDevice is stored as given, with no null check.
     */
    public StorageHolder(ChargerDevice storage) {
        this.storage = storage;
    }

    public ChargerDevice getStorage() {
        return storage;
    }
}

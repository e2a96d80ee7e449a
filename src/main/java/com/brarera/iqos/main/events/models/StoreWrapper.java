package com.brarera.iqos.main.events.models;

import com.brarera.iqos.reader.storage.device.DeviceInfo;

//Messages of this type are sent when new storage is available
//Will be using to trigger restore function and change current device
//Received when user connects a holder/holder connected manually
public class StoreWrapper {

    /**
     * Package-private with no getter, so only classes in this package can read the DeviceInfo.
     */
    DeviceInfo store;

    public StoreWrapper(DeviceInfo store) {
        this.store = store;
    }
}

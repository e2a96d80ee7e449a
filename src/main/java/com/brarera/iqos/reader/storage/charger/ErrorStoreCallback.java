/*
 * Adapts ErrorStore.addHolderChargerError to the stream library's one-argument Consumer. The
 * constructor fixes the device, the charger and holder records, the two times and the error list,
 * and accept supplies the remaining String. Because raw Consumer and List types are used, accept
 * must cast its argument and throws ClassCastException for anything but a String or null.
 */
package com.brarera.iqos.reader.storage.charger;

import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.objects.ChargerObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;

import java.util.List;

/**
 * Captures the arguments for one ErrorStore.addHolderChargerError call and supplies the final String
 * argument when accept runs.
 */
public final class ErrorStoreCallback implements com.annimon.stream.function.Consumer {

    private final List errors;
    private final long secondTime;
    private final long firstTime;
    private final HolderObject holderObject;
    private final ChargerObject chargerObject;
    private final ChargerDevice device;
    private final ErrorStore errorStore;

    public ErrorStoreCallback(
            ErrorStore errorStore,
            ChargerDevice device,
            ChargerObject chargerObject,
            HolderObject holderObject,
            long firstTime,
            long secondTime,
            List errors ) {
        this.errorStore = errorStore;
        this.device = device;
        this.chargerObject = chargerObject;
        this.holderObject = holderObject;
        this.firstTime = firstTime;
        this.secondTime = secondTime;
        this.errors = errors;
    }

    @Override
    public final void accept( Object obj ) {
        // The fields are final and set once, so each accept call reuses the same captured values;
        // a null argument is passed through as a null String.
        this.errorStore.addHolderChargerError(
                this.device, this.chargerObject, this.holderObject, this.firstTime, this.secondTime, this.errors, (String) obj );
    }

}

/*
 * Routes both outcomes to named methods: the identification list given to onResult goes to
 * onSerialNumberReceived, and a failure goes to onUnavailable. Callers who want only the serial
 * text can call the list's toString.
 */
package com.brarera.iqossdk.sdk.callbacks;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;

/**
 * Receives the holder's identification (serial number).
 */
public interface HolderSerialNumberCallback extends ScpCallbacks.ScpAttributeListCallback {
    void onSerialNumberReceived(ScpAttributeList value);

    void onUnavailable();

    @Override
    default void onResult(ScpAttributeList value) {
        onSerialNumberReceived(value);
    }

    @Override
    default void onFailure() {
        onUnavailable();
    }
}

/*
 * Turns the typed result into two named events: a version set given to onResult reaches
 * onFirmwareVersionReceived, and a failure reaches onUnavailable, so implementers write only these
 * two methods.
 */
package com.brarera.iqossdk.sdk.callbacks;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;

/**
 * Receives the charger's firmware version.
 */
public interface FirmwareVersionCallback extends ScpCallbacks.ScpAttributeSetCallback {
    void onFirmwareVersionReceived(ScpAttributeSet value);

    void onUnavailable();

    @Override
    default void onResult(ScpAttributeSet value) {
        onFirmwareVersionReceived(value);
    }

    @Override
    default void onFailure() {
        onUnavailable();
    }
}

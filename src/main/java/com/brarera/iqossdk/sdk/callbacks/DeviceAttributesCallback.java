/*
 * Only the failure path is renamed, to onError; onResult stays abstract, so implementers still
 * receive the version set there themselves.
 */
package com.brarera.iqossdk.sdk.callbacks;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;

/**
 * Receives the charger's software version.
 */
public interface DeviceAttributesCallback extends ScpCallbacks.ScpAttributeSetCallback {
    void onError();

    @Override
    default void onFailure() {
        onError();
    }
}

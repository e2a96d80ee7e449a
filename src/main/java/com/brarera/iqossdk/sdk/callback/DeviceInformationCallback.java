/*
 * Adapts the typed callback to a success and error pair: onResult forwards the version set to
 * onSuccess and onFailure calls onError, so implementers write only those two methods.
 */
package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;

/**
 * Receives the holder's software version.
 */
public interface DeviceInformationCallback extends ScpCallbacks.ScpAttributeSetCallback {
    void onSuccess(ScpAttributeSet value);

    void onError();

    @Override
    default void onResult(ScpAttributeSet value) {
        onSuccess(value);
    }

    @Override
    default void onFailure() {
        onError();
    }
}

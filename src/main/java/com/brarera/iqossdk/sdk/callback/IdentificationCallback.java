/*
 * The identification list passed to onResult reaches onSuccess, and onError is called in place of
 * onFailure. Both generic methods are defaults, so only the two named handlers need code.
 */
package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;

/**
 * Receives the plugged holder's identification.
 */
public interface IdentificationCallback extends ScpCallbacks.ScpAttributeListCallback {
    void onSuccess(ScpAttributeList value);

    void onError();

    @Override
    default void onResult(ScpAttributeList value) {
        onSuccess(value);
    }

    @Override
    default void onFailure() {
        onError();
    }
}

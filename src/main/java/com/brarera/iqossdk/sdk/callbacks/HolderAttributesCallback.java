/*
 * Only the failure path is renamed, to onError; onResult stays abstract, so implementers receive
 * the attribute value there directly.
 */
package com.brarera.iqossdk.sdk.callbacks;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeValue;

/**
 * Receives a group of holder attributes.
 */
public interface HolderAttributesCallback extends ScpCallbacks.ScpAttributeValueCallback {
    void onError();

    @Override
    default void onFailure() {
        onError();
    }
}

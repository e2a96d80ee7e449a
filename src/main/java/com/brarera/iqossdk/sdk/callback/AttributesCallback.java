/*
 * Lets callers take an identification through onAttributesReceived; the default onResult forwards
 * the same list to it unchanged.
 */
package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;

/**
 * Receives a device's identification.
 */
public interface AttributesCallback extends ScpCallbacks.ScpAttributeListCallback {
    void onAttributesReceived(ScpAttributeList attributes);

    @Override
    default void onResult(ScpAttributeList attributes) {
        onAttributesReceived(attributes);
    }
}

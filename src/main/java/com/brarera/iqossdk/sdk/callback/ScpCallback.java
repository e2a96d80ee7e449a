package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;

/**
 * The result of starting an SDK session: the charger's identification.
 */
public interface ScpCallback extends ScpCallbacks.ScpAttributeListCallback {
    void onSuccess(ScpAttributeList attributes);

    @Override
    default void onResult(ScpAttributeList attributes) {
        onSuccess(attributes);
    }
}

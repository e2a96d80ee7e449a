/*
 * Renames the outcomes of a status read: a delivered status goes to onStatus and a failed read
 * goes to onStatusUnavailable, so implementers write only these two methods.
 */
package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.model.DeviceStatus;

/**
 * Receives the heater status polled during cleaning.
 */
public interface DeviceStatusCallback extends ScpCallbacks.DeviceStatusCallback {
    void onStatus(DeviceStatus status);

    void onStatusUnavailable();

    @Override
    default void onResult(DeviceStatus status) {
        onStatus(status);
    }

    @Override
    default void onFailure() {
        onStatusUnavailable();
    }
}

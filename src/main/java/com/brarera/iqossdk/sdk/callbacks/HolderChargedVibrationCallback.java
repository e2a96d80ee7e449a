/*
 * onFailure defaults to onError, while onResult stays abstract and receives the ScpStatus holding
 * the setting and its duration.
 */
package com.brarera.iqossdk.sdk.callbacks;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.model.ScpStatus;

/**
 * Receives the holder-charged vibration setting.
 */
public interface HolderChargedVibrationCallback extends ScpCallbacks.ScpStatusCallback {
    void onError();

    @Override
    default void onFailure() {
        onError();
    }
}

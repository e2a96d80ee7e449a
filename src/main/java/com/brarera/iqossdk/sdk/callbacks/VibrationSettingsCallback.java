/*
 * Only onFailure has a default, which calls onError; the profile still arrives through the
 * abstract onResult.
 */
package com.brarera.iqossdk.sdk.callbacks;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.model.Range;

/**
 * Receives the holder's vibration profile.
 */
public interface VibrationSettingsCallback extends ScpCallbacks.RangeCallback {
    void onError();

    @Override
    default void onFailure() {
        onError();
    }
}

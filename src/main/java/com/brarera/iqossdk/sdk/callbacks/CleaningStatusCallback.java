package com.brarera.iqossdk.sdk.callbacks;

import com.brarera.iqossdk.sdk.ScpCallbacks;

/**
 * Hears whether a setting write or a reset went through; a failure arrives as onFailure, which
 * callers may take as onError.
 */
public interface CleaningStatusCallback extends ScpCallbacks.CleaningStatusCallback {
    @Override
    default void onFailure() {
        onError();
    }

    default void onError() {
    }
}

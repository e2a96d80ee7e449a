/*
 * Maps the generic success and failure outcomes to onCleaningDone and onCleaningFailed, so
 * implementers supply only those two methods.
 */
package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;

/**
 * Hears whether a cleaning cycle started.
 */
public interface CleaningCallback extends ScpCallbacks.CleaningCallback {
    void onCleaningDone();

    void onCleaningFailed();

    @Override
    default void onSuccess() {
        onCleaningDone();
    }

    @Override
    default void onFailure() {
        onCleaningFailed();
    }
}

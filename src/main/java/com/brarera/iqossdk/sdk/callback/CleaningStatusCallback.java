package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;

/**
 * Hears whether a cleaning start or a reset went through; callers implement either the cleaning
 * or the reset pair.
 */
public interface CleaningStatusCallback extends ScpCallbacks.CleaningStatusCallback {
    @Override
    default void onSuccess() {
        onCleaningDone();
    }

    @Override
    default void onFailure() {
        onCleaningFailed();
    }

    default void onCleaningDone() {
        onResetSuccess();
    }

    default void onCleaningFailed() {
        onResetFailure();
    }

    default void onResetSuccess() {
    }

    default void onResetFailure() {
    }
}

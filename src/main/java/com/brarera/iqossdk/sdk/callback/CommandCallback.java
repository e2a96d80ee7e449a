package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;

/**
 * Hears whether the holder took a command.
 */
public interface CommandCallback extends ScpCallbacks.ResultCallback {
    void onError();

    @Override
    default void onFailure() {
        onError();
    }
}

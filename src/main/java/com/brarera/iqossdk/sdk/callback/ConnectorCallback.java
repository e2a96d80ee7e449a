package com.brarera.iqossdk.sdk.callback;

import com.brarera.iqossdk.sdk.ScpCallbacks;
import com.brarera.iqossdk.sdk.scp.model.Frame;

/**
 * Receives the holder connector state, or hears that none could be read.
 */
public interface ConnectorCallback extends ScpCallbacks.FrameCallback {
    void onConnectorFrame(Frame frame);

    void onConnectorNotDetected();

    @Override
    default void onResult(Frame frame) {
        onConnectorFrame(frame);
    }

    @Override
    default void onFailure() {
        onConnectorNotDetected();
    }
}

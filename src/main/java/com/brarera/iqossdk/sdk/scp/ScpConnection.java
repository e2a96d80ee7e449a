package com.brarera.iqossdk.sdk.scp;

/**
 * What ScpCommandScheduler needs from a link: the native handle of its SCP handler.
 */
public interface ScpConnection {
    long getHandle();
}

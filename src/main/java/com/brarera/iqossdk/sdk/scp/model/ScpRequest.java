package com.brarera.iqossdk.sdk.scp.model;

/**
 * A two-value command sent to the holder.
 */
public interface ScpRequest {
    short getFirstValue();

    short getSecondValue();
}

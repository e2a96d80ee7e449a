package com.brarera.iqossdk.sdk.scp.model;

/**
 * The holder connector state: how many experiences the plugged holder is charged for (-1 unknown).
 */
public interface Frame {
    short getMaxLevel();

    default short getState() {
        return getMaxLevel();
    }
}

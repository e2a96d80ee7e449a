package com.brarera.iqossdk.sdk.scp.model;

/**
 * The "holder charged" vibration setting: on (non-zero) or off, and its duration.
 */
public class ScpStatus {
    private final short firstValue;
    private final int secondValue;

    public ScpStatus(short firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public short getFirstValue() {
        return firstValue;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public short getValue() {
        return firstValue;
    }
}

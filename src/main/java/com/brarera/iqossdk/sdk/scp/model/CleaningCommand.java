package com.brarera.iqossdk.sdk.scp.model;

/**
 * Starts a heater cleaning cycle in the given mode.
 */
public class CleaningCommand {
    public static final short MODE_DEFAULT = 1;

    private short mode = MODE_DEFAULT;

    public void setMode(short mode) {
        this.mode = mode;
    }

    public short getValue() {
        return mode;
    }
}

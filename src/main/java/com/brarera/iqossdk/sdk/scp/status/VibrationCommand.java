package com.brarera.iqossdk.sdk.scp.status;

import com.brarera.iqossdk.sdk.scp.model.ScpRequest;

/**
 * Starts or stops the holder's "find me" vibration; the second value is the duration in seconds.
 */
public class VibrationCommand implements ScpRequest {
    public static final short STOP = 0;
    public static final short START = 1;

    private final short command;
    private final short duration;

    public VibrationCommand(short command, short duration) {
        this.command = command;
        this.duration = duration;
    }

    @Override
    public short getFirstValue() {
        return command;
    }

    @Override
    public short getSecondValue() {
        return duration;
    }
}

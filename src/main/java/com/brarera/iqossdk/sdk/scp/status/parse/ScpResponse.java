package com.brarera.iqossdk.sdk.scp.status.parse;

/**
 * A battery notification: byte 0 is the charge level in percent.
 */
public class ScpResponse {
    private final byte[] data;

    public ScpResponse(byte[] data) {
        this.data = data;
    }

    /**
     * Null when the notification carries no level.
     */
    public Integer getBatteryLevel() {
        return data == null || data.length == 0 ? null : data[0] & 0xFF;
    }
}

package com.brarera.iqossdk.sdk.scp.status.attribute;

/**
 * The charger clock: seconds since the charger epoch.
 */
public class ScpAttributeResult {
    private final long time;

    public ScpAttributeResult(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}

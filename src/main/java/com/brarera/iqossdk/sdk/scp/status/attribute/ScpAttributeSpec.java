package com.brarera.iqossdk.sdk.scp.status.attribute;

/**
 * One holder attribute: its id and whether it is switched on.
 */
public class ScpAttributeSpec {
    private final boolean enabled;
    private final short id;

    public ScpAttributeSpec(boolean enabled, short id) {
        this.enabled = enabled;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFlagSet() {
        return enabled;
    }
}

package com.brarera.iqossdk.sdk.scp.status.attribute;

/**
 * A device's software (firmware) version; toString gives the version text.
 */
public class ScpAttributeSet {
    private final String version;

    public ScpAttributeSet(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}

/*
 * Holds a short id and a list of ScpAttributeSpec entries as given to the constructor; getSpecs
 * and getAttributes both return that same stored list reference.
 */
package com.brarera.iqossdk.sdk.scp.status.attribute;

import java.util.List;

/**
 * A group of holder attributes under one id.
 */
public class ScpAttributeValue {
    private final short id;
    private final List<ScpAttributeSpec> specs;

    public ScpAttributeValue(short id, List<ScpAttributeSpec> specs) {
        this.id = id;
        this.specs = specs;
    }

    public short getId() {
        return id;
    }

    public List<ScpAttributeSpec> getSpecs() {
        return specs;
    }

    public List<ScpAttributeSpec> getAttributes() {
        return specs;
    }
}

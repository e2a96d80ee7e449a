package com.brarera.iqos.helpers.webservices.firmware.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Absent keys leave these fields null. Unboxing a null isUpdatable() throws NullPointerException.
 */
public class FirmwareCheckResult {
    @SerializedName("updatable")
    private Boolean updatable;
    @SerializedName("updates")
    private List<FirmwareUpdateItem> updates;

    public Boolean isUpdatable() {
        return updatable;
    }

    public List<FirmwareUpdateItem> getUpdates() {
        return updates;
    }
}

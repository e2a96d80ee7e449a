package com.brarera.iqos.helpers.webservices.firmware.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Absent keys leave these fields null. Unboxing a null isSuccess() throws NullPointerException.
 */
public class FirmwareCheckResult {
    @SerializedName("updatable")
    private Boolean updatable;
    @SerializedName("updates")
    private List<FirmwareUpdateItem> updates;

    public Boolean isSuccess() {
        return updatable;
    }

    public List<FirmwareUpdateItem> getItems() {
        return updates;
    }
}

/*
 * One entry in the updates list of a firmware check result. Only the firmware type has a getter,
 * and absent keys leave fields null.
 */
package com.brarera.iqos.helpers.webservices.firmware.response;

import com.google.gson.annotations.SerializedName;

public class FirmwareUpdateItem {
    @SerializedName ("firmware_type")
    private String firmwareType;
    @SerializedName ("version")
    private String version;
    @SerializedName ("sequence")
    private Integer sequence;
    @SerializedName ("download_url")
    private String downloadUrl;

    public String getFirmwareType() {
        return firmwareType;
    }
}

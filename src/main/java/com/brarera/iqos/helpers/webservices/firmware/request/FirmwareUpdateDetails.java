/*
 * Gson shape of update details: which firmware part is meant, SBL or IMG, and the versions before
 * and after the update.
 */
package com.brarera.iqos.helpers.webservices.firmware.request;

import com.google.gson.annotations.SerializedName;

public class FirmwareUpdateDetails {
    enum FirmwareType{
        SBL, IMG
    }
    @SerializedName("firmware_type")
    private FirmwareType firmwareType;
    @SerializedName("version_from")
    private String versionFrom;
    @SerializedName("version_to")
    private String versionTo;
}

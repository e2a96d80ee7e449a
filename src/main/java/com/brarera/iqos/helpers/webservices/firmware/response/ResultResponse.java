/*
 * Middle layer of the reply, holding the firmware check under the key result.
 */
package com.brarera.iqos.helpers.webservices.firmware.response;

import com.google.gson.annotations.SerializedName;

public class ResultResponse {
    @SerializedName("result")
    private FirmwareCheckResult result;

    public FirmwareCheckResult getResult() {
        return result;
    }
}

/*
 * Gson shape of a device operation: its type, written by enum constant name such as
 * FIRMWARE_CHECK, plus optional update details.
 */
package com.brarera.iqos.helpers.webservices.firmware.request;

import com.google.gson.annotations.SerializedName;

public class DeviceOperationRequest {
    public enum OperationType{
        FIRMWARE_UPDATE, FIRMWARE_CHECK
    }
    @SerializedName("operation_type")
    private OperationType operationType;
    @SerializedName("details")
    private FirmwareUpdateDetails details;
}

/*
 * Wraps one DeviceOperationRequest under the JSON key device_operation.
 */
package com.brarera.iqos.helpers.webservices.firmware.request;

import com.google.gson.annotations.SerializedName;

public class DeviceOperationBody {
    @SerializedName("device_operation")
    private DeviceOperationRequest deviceOperation;
}

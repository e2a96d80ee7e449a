package com.brarera.iqossdk.sdk;

/**
 * The device family a connection talks to, chosen from the identification's product and variant
 * codes. It picks the native call and the status names used for each model.
 */
public enum DeviceType {
    DEVICE_TYPE_2_4_PLUS,
    DEVICE_TYPE_3_0_CORTEZ,
    DEVICE_TYPE_3_0_VESPUCCI,
    DEVICE_TYPE_3_0_SOYUZ,
    DEVICE_TYPE_P4
}

/*
 * Analytics errors about the phone's own capabilities. getMessage returns the description, and
 * getSource returns "Mobile device".
 */
package com.brarera.iqos.main.analytics.errors;

public enum MobileDeviceError implements AnalyticsError{
    PAIRING_WITHOUT_BLE("Pairing can\u2019t be done without BLE support");

    private String descriptionName;

    MobileDeviceError(String descriptionName) {
        this.descriptionName = descriptionName;
    }

    @Override
    public String getMessage() {
        return getDescription();
    }

    @Override
    public String getSource() {
        return "Mobile device";
    }

    public String getDescription() {
        return descriptionName;
    }
}

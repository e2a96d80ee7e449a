/*
 * Bluetooth-related analytics error kinds. getMessage returns the constant's description, and
 * getSource returns "Bluetooth" for all of them.
 */
package com.brarera.iqos.main.analytics.errors;

public enum BluetoothError implements AnalyticsError{

    NO_DEVICE_FOUND("No device found"),
    MULTIPLE_DEVICE_FOUND("Multiple device found"),
    PAIRING_TIMEOUT("Pairing timeout"),
    /**
     * getMessage returns this text with the literal {days} placeholder left unfilled.
     */
    NO_EXPERIENCES_READ("No experiences read within {days} days");

    private String descriptionName;

    BluetoothError(String descriptionName) {
        this.descriptionName = descriptionName;
    }

    @Override
    public String getMessage() {
        return getDescription();
    }

    @Override
    public String getSource() {
        return "Bluetooth";
    }

    public String getDescription() {
        return descriptionName;
    }
}

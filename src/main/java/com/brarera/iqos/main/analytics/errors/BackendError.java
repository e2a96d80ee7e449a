/*
 * Analytics error kinds reported by the server side. Each constant's getMessage returns its fixed
 * description, and getSource returns "Backend" for every constant.
 */
package com.brarera.iqos.main.analytics.errors;

public enum BackendError implements AnalyticsError {

    DEVICE_REGISTRATION_DENIED("Device registration denied"),
    DEVICE_ALREADY_REGISTERED("Device already registered"),
    /**
     * Kept separate from DEVICE_ALREADY_REGISTERED, whose text says nothing about another user.
     */
    DEVICE_ALREADY_REGISTERED_FOR_ANOTHER_USER("Device is already registered for another user"),
    SERVER_MAINTENANCE("Server is down for maintenance");

    private String descriptionName;

    BackendError(String descriptionName) {
        this.descriptionName = descriptionName;
    }

    @Override
    public String getMessage() {
        return getDescription();
    }

    @Override
    public String getSource() {
        return "Backend";
    }

    public String getDescription() {
        return descriptionName;
    }
}

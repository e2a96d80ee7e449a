/*
 * Analytics error catalog with one constant. getMessage returns its description, and getSource
 * returns the same fixed text rather than a category label.
 */
package com.brarera.iqos.main.analytics.errors;

public enum ApplicationError implements AnalyticsError{

    NO_APPLICATION_FOUND("No application found");

    private String descriptionName;

    ApplicationError(String descriptionName) {
        this.descriptionName = descriptionName;
    }

    @Override
    public String getMessage() {
        return getDescription();
    }

    @Override
    public String getSource() {
        return "No application found";
    }

    public String getDescription() {
        return descriptionName;
    }
}

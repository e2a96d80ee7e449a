/*
 * Immutable date triple stored as given, with no range checks. For example, January 1 is month 1,
 * day 1, not month 0 as in java.util.Calendar.
 */
package com.brarera.iqossdk.sdk.scp.status.attribute;

/**
 * The charger epoch date (midnight UTC); the month is 1-based.
 */
public class ScpAttributeRequest {
    private final int year;
    private final int month;
    private final int day;

    public ScpAttributeRequest(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}

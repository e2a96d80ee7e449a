package com.brarera.iqossdk.sdk.scp.model;

/**
 * One usage (experience) record read from the holder: start time in seconds since the charger
 * epoch, holder device number, puffs, energy, duration, end-of-heating reason and puff times.
 */
public interface Record {
    boolean isEnabled();

    long getStartTime();

    long getEndTime();

    int getSampleCount();

    short getMinValue();

    short getMaxValue();

    int getErrorCount();

    int[] getValues();

    Sample getSample();

    short getState();

    default int getResultCode() {
        return getState();
    }

    default boolean isEmpty() {
        return !isEnabled();
    }

    default Sample getRecordInfo() {
        return getSample();
    }

    default int[] getPuffTimeStamps() {
        return getValues();
    }

    default long getDeviceNumber() {
        return getEndTime();
    }

    default short getPuffCount() {
        return getMinValue();
    }

    default int getEndOfHeatingReason() {
        return getMaxValue();
    }

    default int getEnergyConsumed() {
        return getSampleCount();
    }

    default int getDuration() {
        return getErrorCount();
    }
}

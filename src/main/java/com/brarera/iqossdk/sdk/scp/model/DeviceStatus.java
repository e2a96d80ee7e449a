package com.brarera.iqossdk.sdk.scp.model;

/**
 * The heater status values read and written around a cleaning cycle. The third value is the state
 * code (2 while cleaning runs).
 */
public interface DeviceStatus {
    int getVoltage();

    int getCurrent();

    int getTemperature();

    int getResistance();

    int getPower();

    int getDuration();

    int getPuffs();

    default int getFirstValue() {
        return getVoltage();
    }

    default int getSecondValue() {
        return getCurrent();
    }

    default int getThirdValue() {
        return getTemperature();
    }

    default int getFourthValue() {
        return getResistance();
    }

    default int getFifthValue() {
        return getPower();
    }

    default int getSixthValue() {
        return getDuration();
    }

    default int getSeventhValue() {
        return getPuffs();
    }

    default int getStateCode() {
        return getTemperature();
    }
}

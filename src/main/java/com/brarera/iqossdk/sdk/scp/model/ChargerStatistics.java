package com.brarera.iqossdk.sdk.scp.model;

/**
 * Charger life data: total energy, number of cleanings and number of holder recharges.
 */
public interface ChargerStatistics {
    long getTimestamp();

    int getCount();

    int getTotal();

    default long getTotalEnergy() {
        return getTimestamp();
    }

    default int getTotalNumberOfCleans() {
        return getCount();
    }

    default int getTotalNumberOfRecharging() {
        return getTotal();
    }
}

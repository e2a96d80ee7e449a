/*
 * Implements ChargerStatistics by mapping its generic getters onto named fields. getTimestamp
 * returns total energy, getCount returns cleanings and getTotal returns recharges, and the
 * interface's meaning-named defaults read those values back.
 */
package com.brarera.iqossdk.sdk.scp.status;

import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;

/**
 * Charger life data of the non-Vespucci models: total energy, cleanings and holder recharges.
 */
public class ScpInfoResult implements ChargerStatistics {
    private final long totalEnergy;
    private final int cleanings;
    private final int recharges;

    public ScpInfoResult(long totalEnergy, int cleanings, int recharges) {
        this.totalEnergy = totalEnergy;
        this.cleanings = cleanings;
        this.recharges = recharges;
    }

    /**
     * Returns energy despite the getter's name, and getTotalEnergy depends on that.
     */
    @Override
    public long getTimestamp() {
        return totalEnergy;
    }

    @Override
    public int getCount() {
        return cleanings;
    }

    @Override
    public int getTotal() {
        return recharges;
    }
}

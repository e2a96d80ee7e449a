/*
 * Immutable holder of four life counters, set once in the constructor and only read afterwards. No
 * field is checked, so zero or negative values pass through unchanged.
 */
package com.brarera.iqossdk.sdk.scp.model;

/**
 * Holder life data: cleanings and experiences with the energy spent on each.
 */
public class ScpOptions {
    private final int numberOfCleaning;
    /**
     * Energy totals are long while the counts are int, so the cumulative energy values have the
     * wider range.
     */
    private final long totalEnergyCleaning;
    private final int numberOfExperiences;
    private final long totalEnergyExperience;

    public ScpOptions(int numberOfCleaning, long totalEnergyCleaning, int numberOfExperiences, long totalEnergyExperience) {
        this.numberOfCleaning = numberOfCleaning;
        this.totalEnergyCleaning = totalEnergyCleaning;
        this.numberOfExperiences = numberOfExperiences;
        this.totalEnergyExperience = totalEnergyExperience;
    }

    public int getNumberOfCleaning() {
        return numberOfCleaning;
    }

    public long getTotalEnergyCleaning() {
        return totalEnergyCleaning;
    }

    public int getNumberOfExperiences() {
        return numberOfExperiences;
    }

    public long getTotalEnergyExperience() {
        return totalEnergyExperience;
    }
}

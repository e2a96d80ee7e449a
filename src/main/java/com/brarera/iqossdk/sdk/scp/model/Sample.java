/*
 * Exposes the header as three views over the same fifteen abstract getters. Values can be read by
 * position, from getFirstValue to getFifteenthValue, by raw name, or by meaning, such as index,
 * totals and capacity. The record index sits in the last int field: setRecordIndex writes it
 * through setSampleCount, and getIndex reads it back through getSampleCount.
 */
package com.brarera.iqossdk.sdk.scp.model;

/**
 * The holder's usage-statistics header. It is sent back, with the record index set, to read and
 * confirm one usage record; its fifteen values travel in getter order.
 */
public interface Sample {
    void setSampleCount(int count);

    short getProfile();

    short getMode();

    short getPower();

    short getVoltage();

    short getResistance();

    short getTemperature();

    short getTimeout();

    short getCutoff();

    boolean isLocked();

    boolean isActive();

    int getPuffs();

    int getDuration();

    int getInterval();

    int getLimit();

    int getSampleCount();

    default short getFirstValue() {
        return getProfile();
    }

    default short getSecondValue() {
        return getMode();
    }

    default short getThirdValue() {
        return getPower();
    }

    default short getFourthValue() {
        return getVoltage();
    }

    default short getFifthValue() {
        return getResistance();
    }

    default short getSixthValue() {
        return getTemperature();
    }

    default short getSeventhValue() {
        return getTimeout();
    }

    default short getEighthValue() {
        return getCutoff();
    }

    /**
     * Positions nine and ten swap the declaration order: the ninth value is isActive and the tenth
     * is isLocked, so a positional writer must not follow the getter list here.
     */
    default boolean getNinthValue() {
        return isActive();
    }

    default boolean getTenthValue() {
        return isLocked();
    }

    default int getEleventhValue() {
        return getPuffs();
    }

    default int getTwelfthValue() {
        return getDuration();
    }

    default int getThirteenthValue() {
        return getInterval();
    }

    default int getFourteenthValue() {
        return getLimit();
    }

    default int getFifteenthValue() {
        return getSampleCount();
    }

    /**
     * For example, setRecordIndex(7) calls setSampleCount(7), and both getIndex and
     * getFifteenthValue read getSampleCount.
     */
    default void setRecordIndex(int index) {
        setSampleCount(index);
    }

    default int getIndex() {
        return getSampleCount();
    }

    /**
     * The meaning-named getters reuse the int fields in order: total experiences is the eleventh
     * value, last record index the twelfth, total records the thirteenth and capacity the
     * fourteenth.
     */
    default int getTotalExperiences() {
        return getPuffs();
    }

    default int getLastRecordIndex() {
        return getDuration();
    }

    default int getTotalRecords() {
        return getInterval();
    }

    default int getMaxRecordsCapacity() {
        return getLimit();
    }

    /**
     * Reads isLocked, which is the tenth positional value, not isActive.
     */
    default boolean isCircularMemory() {
        return isLocked();
    }
}

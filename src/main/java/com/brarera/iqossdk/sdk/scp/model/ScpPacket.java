/*
 * Immutable value for one dump record, filled entirely by its constructor. Some getters are
 * aliases over the same field: getRecordIndex and getDumpRecordIndex both return recordIndex, and
 * getTimeOffset and getTimestamp both return the offset.
 */
package com.brarera.iqossdk.sdk.scp.model;

/**
 * One error-log dump record. Its time is an offset in seconds from the charger epoch; isLast marks
 * the newest record of the log.
 */
public class ScpPacket {
    private final int recordIndex;
    private final long timeOffset;
    private final int dumpLevel;
    private final int error;
    private final int data1;
    private final long data2;
    /**
     * notSupported and last are independent flags, and both are stored straight from the
     * constructor without checks.
     */
    private final boolean notSupported;
    private final boolean last;

    public ScpPacket(int recordIndex, long timeOffset, int dumpLevel, int error, int data1, long data2, boolean notSupported, boolean last) {
        this.recordIndex = recordIndex;
        this.timeOffset = timeOffset;
        this.dumpLevel = dumpLevel;
        this.error = error;
        this.data1 = data1;
        this.data2 = data2;
        this.notSupported = notSupported;
        this.last = last;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public int getDumpRecordIndex() {
        return recordIndex;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    /**
     * Returns the same relative offset as getTimeOffset, not an absolute time; to get a wall time,
     * add it to the charger epoch.
     */
    public long getTimestamp() {
        return timeOffset;
    }

    public int getDumpLevel() {
        return dumpLevel;
    }

    public int getError() {
        return error;
    }

    public int getData1() {
        return data1;
    }

    public long getData2() {
        return data2;
    }

    public boolean isNotSupported() {
        return notSupported;
    }

    public boolean isLast() {
        return last;
    }
}

/*
 * Describes one range of experience records still to be read from a charger, copied from an
 * ExperienceIndexRangeToReadObject. Only the checked count changes after construction, and it is
 * held in an AtomicInteger so concurrent increments are not lost.
 */
package com.brarera.iqos.reader.storage.device;

import com.brarera.iqos.reader.storage.objects.ExperienceIndexRangeToReadObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class defines the currently active experience index ranges that has to be retrieved from
 * charger
 */
public class ExperienceIndexRange {
    private final int rangeId;
    private final AtomicInteger checkedCount = new AtomicInteger();
    private final int lastRecordIndex;
    private final int oldestRecordIndex;
    private final long timeCorrection;
    private final String chargerSerialNumber;
    private final boolean circularMemory;
    private final int maxRecordsCapacity;

    public ExperienceIndexRange(ExperienceIndexRangeToReadObject range) {
        this.rangeId = range.getId();
        this.lastRecordIndex = range.getLastRecordIndex();
        this.oldestRecordIndex = range.getOldestRecordIndex();
        this.timeCorrection = range.getTimeCorrection();
        this.chargerSerialNumber = range.getChargerSerialNumber();
        this.checkedCount.set(range.getCheckedExperiencesCount());
        this.circularMemory = range.isCircularMemory();
        this.maxRecordsCapacity = range.getMaxRecordsCapacity();
    }

    public int getRangeId() {
        return rangeId;
    }

    /**
     * @return a boolean flag showing that some experiences in this range have been overwritten by
     * charger
     */
    public boolean isOverwritten() {
        // Compares the span from the oldest to the last index with the checked count, adding
        // maxRecordsCapacity when the indices have wrapped. With last 5 and oldest 2 the span is
        // 3, so a checked count of 4 reports true. With last 2, oldest 8 and capacity 10, the
        // wrapped span is 5.
        return lastRecordIndex >= oldestRecordIndex
                ? lastRecordIndex - oldestRecordIndex < checkedCount.get()
                : lastRecordIndex + (maxRecordsCapacity - oldestRecordIndex) + 1 < checkedCount.get();
    }

    public long getTimeCorrection() {
        return timeCorrection;
    }

    public int getCheckedExperiencesCount() {
        return checkedCount.get();
    }

    /**
     * Increases the current checked experiences count by one
     */
    public void incrementCheckedExperiencesCount() {
        checkedCount.incrementAndGet();
    }

    public int getFirstUnreadIndex() {
        // Counts back checkedCount from the last index and wraps negative results by adding the
        // capacity: last 3, checked 5 and capacity 10 give -2, which becomes 8.
        int firstIndex = lastRecordIndex - checkedCount.get();
        return firstIndex < 0 ? firstIndex + maxRecordsCapacity : firstIndex;
    }
}

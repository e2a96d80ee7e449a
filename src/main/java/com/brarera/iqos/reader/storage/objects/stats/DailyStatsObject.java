/*
 * Holds one day's usage counters as a Realm row, built from a DailyStats by the copy constructor
 * or by Realm itself through the empty one. Only the id, the date, both serial numbers and the
 * total experiences count have setters, so the other counters keep the values copied at
 * construction.
 */
package com.brarera.iqos.reader.storage.objects.stats;

import com.brarera.iqos.reader.storage.device.DailyStats;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

/**
 * Realm record of one day's usage for a charger and holder pair. The charger and holder are kept
 * as serial numbers, not links; the date is the start of the day in milliseconds.
 */
public class DailyStatsObject extends RealmObject {

    /**
     * Primary key, so ids must be unique among stored rows; two records copied from unstored stats
     * both hold -1 and clash unless setId gives one of them another id first.
     */
    @PrimaryKey
    private int id;
    /**
     * Indexed, like both serial numbers below, so Realm queries that filter by day, charger or
     * holder can use an index.
     */
    @Index
    private long date;
    @Index
    private String chargerSerialNumber;
    @Index
    private String holderSerialNumber;
    private long chargerConnectedTime;
    private int dailyExperiencesCount;
    private int dailyPuffCount;
    private int maxBatteryLevel;
    private int minBatteryLevel;
    private int totalExperiencesCount;

    /**
     * Realm needs this public no-argument constructor to create the rows it reads back, so it must
     * stay.
     */
    public DailyStatsObject() {
    }

    /**
     * Copies every value; the id is the stats' record id, -1 for stats not stored yet.
     */
    public DailyStatsObject(DailyStats dailyStats) {
        // Any -1 copied here is stored as the key until setId replaces it.
        this.id = dailyStats.getRecordId();
        this.date = dailyStats.getDate();
        this.chargerSerialNumber = dailyStats.getChargerSerialNumber();
        this.holderSerialNumber = dailyStats.getHolderSerialNumber();
        this.chargerConnectedTime = dailyStats.getChargerConnectedTime();
        this.dailyExperiencesCount = dailyStats.getDailyExperiencesCount();
        this.dailyPuffCount = dailyStats.getDailyPuffCount();
        this.maxBatteryLevel = dailyStats.getMaxBatteryLevel();
        this.minBatteryLevel = dailyStats.getMinBatteryLevel();
        this.totalExperiencesCount = dailyStats.getTotalExperiencesCount();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getChargerSerialNumber() {
        return chargerSerialNumber;
    }

    public void setChargerSerialNumber(String chargerSerialNumber) {
        this.chargerSerialNumber = chargerSerialNumber;
    }

    public String getHolderSerialNumber() {
        return holderSerialNumber;
    }

    public void setHolderSerialNumber(String holderSerialNumber) {
        this.holderSerialNumber = holderSerialNumber;
    }

    public long getChargerConnectedTime() {
        return chargerConnectedTime;
    }

    public int getDailyExperiencesCount() {
        return dailyExperiencesCount;
    }

    public int getDailyPuffCount() {
        return dailyPuffCount;
    }

    public int getMaxBatteryLevel() {
        return maxBatteryLevel;
    }

    public int getMinBatteryLevel() {
        return minBatteryLevel;
    }

    public int getTotalExperiencesCount() {
        return totalExperiencesCount;
    }

    /**
     * The one counter that can be changed after the copy.
     */
    public void setTotalExperiencesCount(int totalExperiencesCount) {
        this.totalExperiencesCount = totalExperiencesCount;
    }
}

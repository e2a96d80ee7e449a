/*
 * Carries one day's usage counters and battery range for a charger and holder pair, either copied
 * from a DailyStatsObject or filled through setters. setDate truncates any timestamp to the start
 * of its calendar day by passing it through the shared dateFormat, so entries for the same day
 * carry the same date value.
 */
package com.brarera.iqos.reader.storage.device;

import com.brarera.iqos.reader.storage.objects.stats.DailyStatsObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyStats {

    /**
     * Shared by every instance. As a SimpleDateFormat with no explicit time zone, it formats and
     * parses in the default time zone, which decides where a day begins.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    /**
     * -1 until the object is built from a stored DailyStatsObject, whose id replaces it.
     */
    private int recordId = -1;

    /**
     * Milliseconds of the start of a particular day
     */
    private long date;

    /**
     * Charger device serial number target for this stats entity
     */
    private String chargerSerialNumber;

    /**
     * Holder device serial number target for this stats entity
     */

    private String holderSerialNumber;
    private int dailyExperiencesCount;
    private int totalExperiencesCount;
    private int dailyPuffCount;
    /**
     * The battery range and chargerConnectedTime have no setters and are filled only by the
     * DailyStatsObject constructor.
     */
    private int minBatteryLevel;
    private int maxBatteryLevel;
    private long chargerConnectedTime;

    public DailyStats() {
    }

    public DailyStats(DailyStatsObject daily) {
        this.recordId = daily.getId();
        // Copied as stored, without the start-of-day truncation that setDate applies.
        this.date = daily.getDate();
        this.chargerSerialNumber = daily.getChargerSerialNumber();
        this.holderSerialNumber = daily.getHolderSerialNumber();
        this.dailyExperiencesCount = daily.getDailyExperiencesCount();
        this.totalExperiencesCount = daily.getTotalExperiencesCount();
        this.dailyPuffCount = daily.getDailyPuffCount();
        this.minBatteryLevel = daily.getMinBatteryLevel();
        this.maxBatteryLevel = daily.getMaxBatteryLevel();
        this.chargerConnectedTime = daily.getChargerConnectedTime();
    }

    public int getDailyExperiencesCount() {
        return dailyExperiencesCount;
    }

    public void setDailyExperiencesCount(int dailyExperiencesCount) {
        this.dailyExperiencesCount = dailyExperiencesCount;
    }

    /**
     * Round-trips the value through the dd.MM.yyyy pattern to drop the time of day. For example,
     * 14:30 on some day formats to that day's date string, which parses back to 00:00 of the same
     * day. If parsing fails, the stack trace is printed and the original untruncated time is kept.
     */
    public void setDate(long date) {
        Date tempDate = new Date(date);
        try {
            tempDate = dateFormat.parse(dateFormat.format(tempDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.date = tempDate.getTime();
    }

    public void setChargerSerialNumber(String chargerSerialNumber) {
        this.chargerSerialNumber = chargerSerialNumber;
    }

    public int getTotalExperiencesCount() {
        return totalExperiencesCount;
    }

    public void setDailyPuffCount(int dailyPuffCount) {
        this.dailyPuffCount = dailyPuffCount;
    }

    public void setHolderSerialNumber(String holderSerialNumber) {
        this.holderSerialNumber = holderSerialNumber;
    }

    public int getDailyPuffCount() {
        return dailyPuffCount;
    }

    public int getMinBatteryLevel() {
        return minBatteryLevel;
    }

    public int getMaxBatteryLevel() {
        return maxBatteryLevel;
    }

    public long getChargerConnectedTime() {
        return chargerConnectedTime;
    }

    public int getRecordId() {
        return recordId;
    }

    public long getDate() {
        return date;
    }

    public String getChargerSerialNumber() {
        return chargerSerialNumber;
    }

    public String getHolderSerialNumber() {
        return holderSerialNumber;
    }

    @Override
    public String toString() {
        // Omits recordId, the battery levels and chargerConnectedTime.
        return "DailyStats{" +
                "date=" + date +
                ", chargerSerialNumber='" + chargerSerialNumber + '\'' +
                ", holderSerialNumber='" + holderSerialNumber + '\'' +
                ", dailyExperiencesCount=" + dailyExperiencesCount +
                ", totalExperiencesCount=" + totalExperiencesCount +
                ", dailyPuffCount=" + dailyPuffCount +
                '}';
    }
}

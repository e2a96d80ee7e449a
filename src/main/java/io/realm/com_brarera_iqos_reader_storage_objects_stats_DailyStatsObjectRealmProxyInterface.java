/*
 * Declares realmGet$ and realmSet$ accessor pairs for one stored daily statistics record. It holds
 * an int id, a long date, puff and experience counts, charger connected time, battery level
 * bounds, and the holder and charger serial numbers.
 */
package io.realm;

public interface com_brarera_iqos_reader_storage_objects_stats_DailyStatsObjectRealmProxyInterface {

    public int realmGet$id();

    public void realmSet$id(int id);

    public long realmGet$date();

    public void realmSet$date(long date);

    public int realmGet$dailyPuffCount();

    public void realmSet$dailyPuffCount(int dailyPuffCount);

    public long realmGet$chargerConnectedTime();

    public void realmSet$chargerConnectedTime(long chargerConnectedTime);

    public int realmGet$totalExperiencesCount();

    public void realmSet$totalExperiencesCount(int totalExperiencesCount);

    public int realmGet$dailyExperiencesCount();

    public void realmSet$dailyExperiencesCount(int dailyExperiencesCount);

    /**
     * Maximum and minimum battery level are separate ints, and nothing here enforces that the
     * minimum stays at or below the maximum.
     */
    public int realmGet$maxBatteryLevel();

    public void realmSet$maxBatteryLevel(int maxBatteryLevel);

    public int realmGet$minBatteryLevel();

    public void realmSet$minBatteryLevel(int minBatteryLevel);

    public String realmGet$holderSerialNumber();

    public void realmSet$holderSerialNumber(String holderSerialNumber);

    public String realmGet$chargerSerialNumber();

    public void realmSet$chargerSerialNumber(String chargerSerialNumber);
}

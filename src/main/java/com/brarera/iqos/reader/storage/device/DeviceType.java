/*
 * Enumerates device kinds; ChargerDevice reports CHARGER and HolderDevice reports HOLDER.
 */
package com.brarera.iqos.reader.storage.device;

public enum DeviceType {
    CHARGER,
    HOLDER,
    PENDING,
    MANUAL,
    OS_PAIRED
}

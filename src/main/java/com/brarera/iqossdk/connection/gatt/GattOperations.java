package com.brarera.iqossdk.connection.gatt;

/**
 * BLE connection by Gatt
 */
public interface GattOperations {

    /**
     * Start a Read operation on the given characteristic.
     * @param characteristicUuid BLE characteristic id
     */
    void readCharacteristic(final String characteristicUuid);

    /**
     * Start a Write operation on the given characteristic.
     * @param data Data to be sent
     * @param characteristicUuid BLE characteristic id
     */
    void writeCharacteristic(final byte[] data, final String characteristicUuid);

    /**
     * Enables or disables notifications on the given characteristic.
     * @param characteristicUuid BLE characteristic id
     * @param status Enabled True or False
     */
    void setNotification(final String characteristicUuid,  final boolean status);
}

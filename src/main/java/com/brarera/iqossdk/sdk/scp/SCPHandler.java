package com.brarera.iqossdk.sdk.scp;

import com.brarera.iqossdk.sdk.scp.error.ScpHandlerException;

/**
 * The BLE side of the native SCP handler: GATT results are handed to it, and it owns the native
 * handle the scheduler passes to every SCP call.
 */
public interface SCPHandler extends ScpConnection {

    void init(String handlerName) throws ScpHandlerException;

    long getNativeHandle();

    void onCharacteristicWrite(boolean result, String characteristicId);

    void onCharacteristicChanged(byte[] data, String characteristicId);

    void onCharacteristicRead(boolean result, byte[] data, String characteristicId);

    void onNotificationStateChanged(boolean success, String characteristicId);

    default void initialize(String handlerName) throws ScpHandlerException {
        init(handlerName);
    }

    default void onDescriptorWrite(boolean success, String characteristicId) {
        onNotificationStateChanged(success, characteristicId);
    }

    @Override
    default long getHandle() {
        return getNativeHandle();
    }
}

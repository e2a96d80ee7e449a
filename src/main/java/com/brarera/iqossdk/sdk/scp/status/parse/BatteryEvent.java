package com.brarera.iqossdk.sdk.scp.status.parse;

import java.util.Arrays;

/**
 * The two-byte battery section of the device status: byte 0 is the plug/charge state, byte 1 the
 * holder pin (contact) status.
 */
public class BatteryEvent {

    public enum BatteryState {
        UNPLUGGED, CHARGING, CHARGED, READY_TO_USE, CLEANING
    }

    public enum PinStatus {
        PINS_CONNECTED, RX_PIN_NOT_CONNECTED, TX_PIN_NOT_CONNECTED;

        public String getMessageKey() {
            return name();
        }

        public String getTitleKey() {
            return name() + "_TITLE";
        }
    }

    private final byte[] data;

    public BatteryEvent(byte[] data) {
        this.data = data;
    }

    /**
     * Null when the state byte holds no known state.
     */
    public BatteryState getBatteryState() {
        int value = data[0] & 0xFF;
        return value < BatteryState.values().length ? BatteryState.values()[value] : null;
    }

    public BatteryState getState() {
        return getBatteryState();
    }

    public PinStatus getPinStatus() {
        int value = data[1] & 0xFF;
        return value < PinStatus.values().length ? PinStatus.values()[value] : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BatteryEvent && Arrays.equals(data, ((BatteryEvent) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}

package com.brarera.iqos.reader.error;

/**
 * Ambient temperature reported in the holder info of a device status: 0 in range, 1 too low,
 * 2 too high. The popup key is the POPUPS entry of the same name.
 */
public enum TemperatureState {
    AMBIENT_TEMPERATURE_IN_RANGE(0),
    AMBIENT_TEMPERATURE_TOO_LOW(1),
    AMBIENT_TEMPERATURE_TOO_HIGH(2);

    private final int code;

    TemperatureState(int code) {
        this.code = code;
    }

    /**
     * An unknown code reads as in range.
     */
    public static TemperatureState fromCode(int code) {
        for (TemperatureState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return AMBIENT_TEMPERATURE_IN_RANGE;
    }

    public String getPopupKey() {
        return name();
    }
}

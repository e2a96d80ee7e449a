package com.brarera.iqossdk.sdk.scp.model;

/**
 * The holder's haptic (vibration) profile: six values, the first being the mode. Callers read
 * them by position or by the vibration moment each one sets.
 */
public interface Range {
    short getMinLow();

    short getMinHigh();

    short getMaxLow();

    short getMaxHigh();

    short getThresholdLow();

    short getThresholdHigh();

    default short getFirstValue() {
        return getMinLow();
    }

    default short getSecondValue() {
        return getMinHigh();
    }

    default short getThirdValue() {
        return getMaxLow();
    }

    default short getFourthValue() {
        return getMaxHigh();
    }

    default short getFifthValue() {
        return getThresholdLow();
    }

    default short getSixthValue() {
        return getThresholdHigh();
    }

    default short getMode() {
        return getMinLow();
    }

    default short getStartPreheat() {
        return getMaxLow();
    }

    default short getPreheat() {
        return getMaxHigh();
    }

    default short getStartEnd() {
        return getThresholdLow();
    }

    default short getEnd() {
        return getThresholdHigh();
    }
}

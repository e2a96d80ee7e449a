/*
 * Maps each holder warning bit to the reader codes used to report it: a mask, an error code, a
 * device mode and a status code per constant. The first four constants and the next four pair up
 * on the masks 0x01 to 0x08 with identical codes, and only HOLDER_WARNING_AUTH_FAILURE has 0x10.
 * getPopupKey derives a message key from the mask for the first group and uses the constant name
 * for the rest. The title key is the same for every constant.
 */
package com.brarera.iqos.reader.error;

import com.brarera.iqos.reader.ReaderCodes;

/**
 * Holder warnings, named as DeviceStatusParser reports them: the 2.4 names first, then the Cortez
 * names that share their bits. Each takes the codes of the holder error of the same kind
 * (communication, charging, identification).
 */
public enum ErrorCode implements ErrorInfo {

    HOLDER_WARNING_HOLDER_COMMUNICATION_PROBLEM(0x01, ReaderCodes.ErrorCode.B103, ReaderCodes.DeviceMode.M2, ReaderCodes.StatusCode.HB6),
    HOLDER_WARNING_NULL_HOLDER_CHARGING_CURRENT(0x02, ReaderCodes.ErrorCode.B006, ReaderCodes.DeviceMode.M2, ReaderCodes.StatusCode.HB6),
    HOLDER_WARNING_HOLDER_COMMUNICATION_PROTOCOL_NS(0x04, ReaderCodes.ErrorCode.B103, ReaderCodes.DeviceMode.M2, ReaderCodes.StatusCode.HB6),
    HOLDER_WARNING_HOLDER_BATTERY_AGED(0x08, ReaderCodes.ErrorCode.B006, ReaderCodes.DeviceMode.M2, ReaderCodes.StatusCode.CB5),
    HOLDER_WARNING_BAD_CONTACT(0x01, ReaderCodes.ErrorCode.B103, ReaderCodes.DeviceMode.M2, ReaderCodes.StatusCode.HB6),
    HOLDER_WARNING_NO_CURRENT(0x02, ReaderCodes.ErrorCode.B006, ReaderCodes.DeviceMode.M2, ReaderCodes.StatusCode.HB6),
    HOLDER_WARNING_BAD_COMM(0x04, ReaderCodes.ErrorCode.B103, ReaderCodes.DeviceMode.M2, ReaderCodes.StatusCode.HB6),
    HOLDER_WARNING_END_OF_LIFE(0x08, ReaderCodes.ErrorCode.B006, ReaderCodes.DeviceMode.M2, ReaderCodes.StatusCode.CB5),
    HOLDER_WARNING_AUTH_FAILURE(0x10, ReaderCodes.ErrorCode.B006, ReaderCodes.DeviceMode.M2, ReaderCodes.StatusCode.CB5);

    /**
     * Single bit tested against the warning byte. The same mask appears on two constants, so a
     * mask alone does not identify a constant.
     */
    private final int mask;
    private final ReaderCodes.ErrorCode errorCode;
    private final ReaderCodes.DeviceMode reactionType;
    private final ReaderCodes.StatusCode qureDr;

    ErrorCode(int mask, ReaderCodes.ErrorCode errorCode, ReaderCodes.DeviceMode reactionType, ReaderCodes.StatusCode qureDr) {
        this.mask = mask;
        this.errorCode = errorCode;
        this.reactionType = reactionType;
        this.qureDr = qureDr;
    }

    public int getMask() {
        return mask;
    }

    /**
     * The 2.4 names use the numbered message keys; the Cortez names use their own name, as the
     * other error enums do.
     */
    public String getPopupKey() {
        switch (this) {
            case HOLDER_WARNING_HOLDER_COMMUNICATION_PROBLEM:
            case HOLDER_WARNING_NULL_HOLDER_CHARGING_CURRENT:
            case HOLDER_WARNING_HOLDER_COMMUNICATION_PROTOCOL_NS:
            case HOLDER_WARNING_HOLDER_BATTERY_AGED:
                // %02X pads the mask to two upper-case hex digits, so
                // HOLDER_WARNING_HOLDER_BATTERY_AGED with mask 0x08 yields
                // NOTIFICATION_MESSAGE_HOLDER_WARNING_0x08.
                return String.format("NOTIFICATION_MESSAGE_HOLDER_WARNING_0x%02X", mask);
            default:
                // Here HOLDER_WARNING_AUTH_FAILURE and the other four constants of the second
                // group return the same string as getKey.
                return name();
        }
    }

    public String getTitleKey() {
        // Every constant returns this one title; only the popup text differs between warnings.
        return "NOTIFICATION_11_12_HOLDER_TITLE";
    }

    @Override
    public ReaderCodes.ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public ReaderCodes.DeviceMode getReactionType() {
        return reactionType;
    }

    @Override
    public ReaderCodes.StatusCode getQureDr() {
        return qureDr;
    }

    @Override
    public String getKey() {
        // Uses the constant's name, so renaming a constant changes the key it reports.
        return name();
    }
}

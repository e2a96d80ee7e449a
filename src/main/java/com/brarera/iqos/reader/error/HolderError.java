/*
 * Maps each holder fault to a single-bit mask and to the error code, device mode and status codes
 * used for its reaction, and exposes them through the ErrorInfo getters. The masks fall into two
 * ranges: bits 0x1 to 0x8, and bits from 0x00010000 upward. getFlagBit folds both ranges onto one
 * small flag set, so paired faults report the same flag. getMessageKey and getKey turn a constant
 * into lookup strings, falling back to the constant's name.
 */
package com.brarera.iqos.reader.error;

import com.brarera.iqos.reader.ReaderCodes.DeviceMode;
import com.brarera.iqos.reader.ReaderCodes.ErrorCode;
import com.brarera.iqos.reader.ReaderCodes.StatusCode;

public enum HolderError implements ErrorInfo {
    /**
     * NO_ERROR has mask 0, so it sets no bit, and getFlagBit returns 0 for it.
     */
    NO_ERROR(0x00000000, ErrorCode.A101, DeviceMode.NONE, StatusCode.CA9),
    HOLDER_ERROR_HOLDER_SYSTEM_DEFECT(0x00000001, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1, false, true),
    HOLDER_ERROR_HOLDER_BATTERY_CHARGING_TIMEOUT(0x00000002, ErrorCode.B006, DeviceMode.M2, StatusCode.HB2, StatusCode.CB5, false, true),
    HOLDER_ERROR_HOLDER_BATTERY_TEMP_OUTSIDE_RANGE(0x00000004, ErrorCode.A101, DeviceMode.M3, StatusCode.CA9),
    HOLDER_ERROR_HOLDER_IDENTIFICATION_FAILURE(0x00000008, ErrorCode.B006, DeviceMode.M2, StatusCode.HB2, StatusCode.CB5, false, true),


    /**
     * From here on each mask sits in the upper 16 bits, so it never overlaps the low-range masks
     * above.
     */
    HOLDER_ERROR_SYSTEM_DEFECT(0x00010000, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),
    HOLDER_ERROR_HLDR_CHRG_TIMEOUT(0x00020000, ErrorCode.B006, DeviceMode.M2, StatusCode.HB6, StatusCode.CB5),
    HOLDER_ERROR_HLDR_TEMPERATURE(0x00040000, ErrorCode.A101, DeviceMode.M3, StatusCode.CA9),
    HOLDER_ERROR_IDENTIFICATION_FAILURE(0x00080000, ErrorCode.B006, DeviceMode.M2, StatusCode.CB5, false, true),
    HOLDER_ERROR_HLDR_CHARGER_DEFECT(0x00100000, ErrorCode.B006, DeviceMode.M2, StatusCode.CB5, false, true),
    HOLDER_ERROR_HLDR_CHRG_ERROR(0x00200000, ErrorCode.B006, DeviceMode.M2, StatusCode.HB6, StatusCode.CB5, false, true),
    HOLDER_ERROR_HLDR_COMM_ERROR(0x00400000, ErrorCode.B103, DeviceMode.M2, StatusCode.HB6, false, true)
    ;

    private final long mask;
    private ErrorCode errorCode;
    private DeviceMode reactionType;
    private StatusCode qureDr;
    private StatusCode qureDrForCharger;
    private boolean haveA1;
    private boolean haveA2;

    /**
     * The shorter constructors all delegate to the seven-argument one. A missing qureDrForCharger
     * becomes StatusCode.NONE and missing haveA1/haveA2 become false, so
     * HOLDER_ERROR_HLDR_TEMPERATURE ends up with NONE, false, false.
     */
    HolderError(long mask, ErrorCode errorCode, DeviceMode reactionType, StatusCode qureDr) {
        this(mask, errorCode, reactionType, qureDr, false, false);
    }

    HolderError(long mask, ErrorCode errorCode, DeviceMode reactionType, StatusCode qureDr, StatusCode qureDrForCharger) {
        this(mask, errorCode, reactionType, qureDr, qureDrForCharger, false, false);
    }

    HolderError(long mask, ErrorCode errorCode, DeviceMode reactionType, StatusCode qureDr, boolean haveA1, boolean haveA2) {
        this(mask, errorCode, reactionType, qureDr, StatusCode.NONE, haveA1, haveA2);
    }

    HolderError(long mask, ErrorCode errorCode, DeviceMode reactionType, StatusCode qureDr, StatusCode qureDrForCharger, boolean haveA1, boolean haveA2) {
        this.mask = mask;
        this.errorCode = errorCode;
        this.reactionType = reactionType;
        this.qureDr = qureDr;
        this.qureDrForCharger = qureDrForCharger;
        this.haveA1 = haveA1;
        this.haveA2 = haveA2;
    }

    /**
     * Only the four low-range faults and NO_ERROR get an explicit key. Every other constant
     * returns its own name, so HOLDER_ERROR_HLDR_COMM_ERROR yields "HOLDER_ERROR_HLDR_COMM_ERROR".
     */
    public String getMessageKey() {
        switch (this) {
            case NO_ERROR:
                return "";

            case HOLDER_ERROR_HOLDER_SYSTEM_DEFECT:
                return "NOTIFICATION_MESSAGE_HOLDER_ERROR_0x01";

            case HOLDER_ERROR_HOLDER_BATTERY_CHARGING_TIMEOUT:
                return "NOTIFICATION_MESSAGE_HOLDER_ERROR_0x02";

            case HOLDER_ERROR_HOLDER_BATTERY_TEMP_OUTSIDE_RANGE:
                return "NOTIFICATION_MESSAGE_HOLDER_ERROR_HOLDER_BATTERY_TEMP_OUTSIDE_RANGE";

            case HOLDER_ERROR_HOLDER_IDENTIFICATION_FAILURE:
                return "NOTIFICATION_MESSAGE_HOLDER_ERROR_HOLDER_IDENTIFICATION_FAILURE";
        }

        return name();
    }

    /**
     * Only HOLDER_ERROR_HOLDER_SYSTEM_DEFECT returns true. HOLDER_ERROR_SYSTEM_DEFECT returns
     * false even though it shares flag bit 1.
     */
    public boolean isSystemDefect() {
        switch (this) {
            case HOLDER_ERROR_HOLDER_SYSTEM_DEFECT:
                return true;
        }
        return false;
    }

    // Old and new firmware codes for the same fault map to the same flag bit.
    public int getFlagBit() {
        // For the low range the flag equals the mask, and for the upper range it equals mask >>>
        // 16. For example, HOLDER_ERROR_HLDR_TEMPERATURE has mask 0x00040000, which gives 4, and
        // HOLDER_ERROR_HLDR_COMM_ERROR has 0x00400000, which gives 64. This lets callers OR flags
        // from either range together.
        switch (this) {
            case NO_ERROR:
                return 0;

            case HOLDER_ERROR_HOLDER_SYSTEM_DEFECT:
            case HOLDER_ERROR_SYSTEM_DEFECT:
                return 1;

            case HOLDER_ERROR_HOLDER_BATTERY_CHARGING_TIMEOUT:
            case HOLDER_ERROR_HLDR_CHRG_TIMEOUT:
                return 2;

            case HOLDER_ERROR_HOLDER_BATTERY_TEMP_OUTSIDE_RANGE:
            case HOLDER_ERROR_HLDR_TEMPERATURE:
                return 4;

            case HOLDER_ERROR_HOLDER_IDENTIFICATION_FAILURE:
            case HOLDER_ERROR_IDENTIFICATION_FAILURE:
                return 8;

            case HOLDER_ERROR_HLDR_CHARGER_DEFECT:
                return 16;

            case HOLDER_ERROR_HLDR_CHRG_ERROR:
                return 32;

            case HOLDER_ERROR_HLDR_COMM_ERROR:
                return 64;

            // Every current constant is listed above, so this only catches constants added later
            // without a case of their own.
            default:
                return 0;
        }
    }

    /**
     * Every constant shares this one title key, whatever the fault.
     */
    public String getTitleKey() {
        return "NOTIFICATION_11_12_HOLDER_TITLE";
    }

    @Override
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public DeviceMode getReactionType() {
        return reactionType;
    }

    @Override
    public StatusCode getQureDr() {
        return qureDr;
    }

    /**
     * The key is the constant name, so it matches valueOf and stays unique across constants.
     */
    @Override
    public String getKey() {
        return name();
    }
}

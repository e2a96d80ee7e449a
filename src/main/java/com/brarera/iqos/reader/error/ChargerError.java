/*
 * Enumerates charger error conditions, each tying an error bit from the charger to an error code,
 * a device-mode reaction and a status code, exposed through ErrorInfo. The constants form two
 * groups that reuse the same bits, so getMask, getMessageKey and isDefect switch on the constant
 * itself rather than decoding a bit. A raw mask alone does not pick one constant: 0x04 matches
 * both CHARGER_ERROR_CHARGER_BATTERY_CHARGER_DEFECT and CHARGER_ERROR_BANK_CHRG_DEFECT.
 */
package com.brarera.iqos.reader.error;

public enum ChargerError implements ErrorInfo {

    // The first argument is the error bit mask reported by the charger
    NO_ERROR(0b00000000, com.brarera.iqos.reader.ReaderCodes.ErrorCode.A101, com.brarera.iqos.reader.ReaderCodes.DeviceMode.NONE, com.brarera.iqos.reader.ReaderCodes.StatusCode.CA9),
    /**
     * The four constants from here through SELF_TEST_FAILURE_2_4 are the only ones with numbered
     * message keys in getMessageKey.
     */
    CHARGER_ERROR_HOLDER_BATTERY_CHARGER_DEFECT(0b00000001, com.brarera.iqos.reader.ReaderCodes.ErrorCode.B038, com.brarera.iqos.reader.ReaderCodes.DeviceMode.M4, com.brarera.iqos.reader.ReaderCodes.StatusCode.CB2),
    CHARGER_ERROR_CHARGER_BATTERY_CHARGING_TIMEOUT(0b00000010, com.brarera.iqos.reader.ReaderCodes.ErrorCode.B032, com.brarera.iqos.reader.ReaderCodes.DeviceMode.M3, com.brarera.iqos.reader.ReaderCodes.StatusCode.CB9),
    CHARGER_ERROR_CHARGER_BATTERY_CHARGER_DEFECT(0b00000100, com.brarera.iqos.reader.ReaderCodes.ErrorCode.B104, com.brarera.iqos.reader.ReaderCodes.DeviceMode.M4, com.brarera.iqos.reader.ReaderCodes.StatusCode.CB1),
    CHARGER_ERROR_SELF_TEST_FAILURE_2_4(0b00001000, com.brarera.iqos.reader.ReaderCodes.ErrorCode.B038, com.brarera.iqos.reader.ReaderCodes.DeviceMode.M4, com.brarera.iqos.reader.ReaderCodes.StatusCode.CB2),
    // The following constants reuse the same error bits with other reactions
    CHARGER_ERROR_HLDR_CHRG_DEFECT(0b00000001, com.brarera.iqos.reader.ReaderCodes.ErrorCode.NONE, com.brarera.iqos.reader.ReaderCodes.DeviceMode.NONE, com.brarera.iqos.reader.ReaderCodes.StatusCode.NONE),
    CHARGER_ERROR_BANK_CHRG_TIMEOUT(0b00000010, com.brarera.iqos.reader.ReaderCodes.ErrorCode.NONE, com.brarera.iqos.reader.ReaderCodes.DeviceMode.NONE, com.brarera.iqos.reader.ReaderCodes.StatusCode.NONE),
    /**
     * Has the same bit, error code and status code as
     * CHARGER_ERROR_CHARGER_BATTERY_CHARGER_DEFECT. Only the device mode differs (M1 instead of
     * M4), and isDefect returns false here.
     */
    CHARGER_ERROR_BANK_CHRG_DEFECT(0b00000100, com.brarera.iqos.reader.ReaderCodes.ErrorCode.B104, com.brarera.iqos.reader.ReaderCodes.DeviceMode.M1, com.brarera.iqos.reader.ReaderCodes.StatusCode.CB1),
    CHARGER_ERROR_SELF_TEST_FAILURE(0b00001000, com.brarera.iqos.reader.ReaderCodes.ErrorCode.B038, com.brarera.iqos.reader.ReaderCodes.DeviceMode.M1, com.brarera.iqos.reader.ReaderCodes.StatusCode.CB2),
    /**
     * The LED driver and door switch bits, 0x10 and 0x20, are each used by one constant only.
     */
    CHARGER_ERROR_LED_DRIVER_FAILURE(0b00010000, com.brarera.iqos.reader.ReaderCodes.ErrorCode.B101, com.brarera.iqos.reader.ReaderCodes.DeviceMode.M1, com.brarera.iqos.reader.ReaderCodes.StatusCode.HB3),
    CHARGER_ERROR_DOOR_SWITCH_FAILURE(0b00100000, com.brarera.iqos.reader.ReaderCodes.ErrorCode.C101, com.brarera.iqos.reader.ReaderCodes.DeviceMode.M4, com.brarera.iqos.reader.ReaderCodes.StatusCode.CC5);

    /**
     * Held as a long, but getMask reports the bit as an int from its own switch instead of reading
     * this field.
     */
    private final long mask;
    private final com.brarera.iqos.reader.ReaderCodes.ErrorCode errorCode;
    private final com.brarera.iqos.reader.ReaderCodes.DeviceMode reactionType;
    private final com.brarera.iqos.reader.ReaderCodes.StatusCode qureDr;
    /**
     * Every declared constant is built with the four-argument constructor, so this field holds
     * StatusCode.NONE and the two flags below hold false.
     */
    private final com.brarera.iqos.reader.ReaderCodes.StatusCode qureDrForCharger;
    private final boolean haveA1;
    private final boolean haveA2;

    ChargerError(long mask, com.brarera.iqos.reader.ReaderCodes.ErrorCode errorCode, com.brarera.iqos.reader.ReaderCodes.DeviceMode reactionType, com.brarera.iqos.reader.ReaderCodes.StatusCode qureDr) {
        // Chains down to the seven-argument constructor, filling the flags with false and then the
        // charger status with StatusCode.NONE.
        this(mask, errorCode, reactionType, qureDr, false, false);
    }

    ChargerError(long mask, com.brarera.iqos.reader.ReaderCodes.ErrorCode errorCode, com.brarera.iqos.reader.ReaderCodes.DeviceMode reactionType, com.brarera.iqos.reader.ReaderCodes.StatusCode qureDr, boolean haveA1, boolean haveA2) {
        this(mask, errorCode, reactionType, qureDr, com.brarera.iqos.reader.ReaderCodes.StatusCode.NONE, haveA1, haveA2);
    }

    ChargerError(long mask, com.brarera.iqos.reader.ReaderCodes.ErrorCode errorCode, com.brarera.iqos.reader.ReaderCodes.DeviceMode reactionType, com.brarera.iqos.reader.ReaderCodes.StatusCode qureDr, com.brarera.iqos.reader.ReaderCodes.StatusCode qureDrForCharger, boolean haveA1, boolean haveA2) {
        this.mask = mask;
        this.errorCode = errorCode;
        this.reactionType = reactionType;
        this.qureDr = qureDr;
        this.qureDrForCharger = qureDrForCharger;
        this.haveA1 = haveA1;
        this.haveA2 = haveA2;
    }

    /**
     * Only the first four error constants get a dedicated key, suffixed with their bit in hex.
     * NO_ERROR yields an empty string, and every other constant falls back to its enum name, e.g.
     * CHARGER_ERROR_LED_DRIVER_FAILURE returns that same text, matching getKey.
     */
    public String getMessageKey() {
        switch (this) {
            case NO_ERROR:
                return "";
            case CHARGER_ERROR_HOLDER_BATTERY_CHARGER_DEFECT:
                return "NOTIFICATION_MESSAGE_CHARGER_ERROR_0x01";
            case CHARGER_ERROR_CHARGER_BATTERY_CHARGING_TIMEOUT:
                return "NOTIFICATION_MESSAGE_CHARGER_ERROR_0x02";
            case CHARGER_ERROR_CHARGER_BATTERY_CHARGER_DEFECT:
                return "NOTIFICATION_MESSAGE_CHARGER_ERROR_0x04";
            case CHARGER_ERROR_SELF_TEST_FAILURE_2_4:
                return "NOTIFICATION_MESSAGE_CHARGER_ERROR_0x08";
            default:
                return name();
        }
    }

    /**
     * Returns the same bit for each pair that shares one, e.g. 0x01 for both
     * CHARGER_ERROR_HOLDER_BATTERY_CHARGER_DEFECT and CHARGER_ERROR_HLDR_CHRG_DEFECT. The values
     * agree with the masks passed to the constructors.
     */
    public int getMask() {
        switch (this) {
            case NO_ERROR:
                return 0x00;
            case CHARGER_ERROR_HOLDER_BATTERY_CHARGER_DEFECT:
            case CHARGER_ERROR_HLDR_CHRG_DEFECT:
                return 0x01;
            case CHARGER_ERROR_CHARGER_BATTERY_CHARGING_TIMEOUT:
            case CHARGER_ERROR_BANK_CHRG_TIMEOUT:
                return 0x02;
            case CHARGER_ERROR_CHARGER_BATTERY_CHARGER_DEFECT:
            case CHARGER_ERROR_BANK_CHRG_DEFECT:
                return 0x04;
            case CHARGER_ERROR_SELF_TEST_FAILURE_2_4:
            case CHARGER_ERROR_SELF_TEST_FAILURE:
                return 0x08;
            case CHARGER_ERROR_LED_DRIVER_FAILURE:
                return 0x10;
            case CHARGER_ERROR_DOOR_SWITCH_FAILURE:
                return 0x20;
        }
        // Every constant is handled above, so this line only meets the compiler's need for a
        // return after the switch.
        return 0x00;
    }

    /**
     * True for just three constants, so sharing a bit does not mean sharing the result:
     * CHARGER_ERROR_SELF_TEST_FAILURE gives true while CHARGER_ERROR_SELF_TEST_FAILURE_2_4, also
     * 0x08, gives false.
     */
    public boolean isDefect() {
        switch (this) {
            case CHARGER_ERROR_HOLDER_BATTERY_CHARGER_DEFECT:
            case CHARGER_ERROR_CHARGER_BATTERY_CHARGER_DEFECT:
            case CHARGER_ERROR_SELF_TEST_FAILURE:
                return true;
        }
        return false;
    }

    /**
     * One title key for every constant, whatever the error.
     */
    public String getTitleKey() {
        return "NOTIFICATION_11_12_TITLE";
    }

    @Override
    public com.brarera.iqos.reader.ReaderCodes.ErrorCode getErrorCode() {
        return this.errorCode;
    }

    @Override
    public com.brarera.iqos.reader.ReaderCodes.DeviceMode getReactionType() {
        return this.reactionType;
    }

    @Override
    public com.brarera.iqos.reader.ReaderCodes.StatusCode getQureDr() {
        return this.qureDr;
    }

    @Override
    public String getKey() {
        return this.name();
    }

}

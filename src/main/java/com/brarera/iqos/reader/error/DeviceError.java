/*
 * Maps bit masks from a device status word to the error, mode and status codes the reader reports
 * for each fault. Each constant carries its mask, an ErrorCode, a DeviceMode reaction, a
 * StatusCode and two boolean flags, all fixed by the constructor. Callers read these back through
 * the ErrorInfo getters, while getMask returns the bit from a switch rather than from the stored
 * field. Masks of the first group are distinct single bits up to bit 31, but the SELF_TEST_ group
 * reuses bits 0 to 5, so a mask value alone does not pick out one constant.
 */
package com.brarera.iqos.reader.error;

import com.brarera.iqos.reader.ReaderCodes.DeviceMode;
import com.brarera.iqos.reader.ReaderCodes.ErrorCode;
import com.brarera.iqos.reader.ReaderCodes.StatusCode;

/**
 * A constant's identity for getName and getKey is its enum name, so renaming a constant changes
 * the key callers see.
 */
public enum DeviceError implements ErrorInfo {

    /**
     * Bits 0 to 14 cover hardware and driver faults; several share the same code triple, for
     * example B101, M1 and HB3 for the EEPROM and both flash faults.
     */
    ERR_I2C_BUS(0x0001, ErrorCode.B101, DeviceMode.M1, StatusCode.HB1),
    ERR_LED_DRV(0x0002, ErrorCode.B102, DeviceMode.M1, StatusCode.HB1),
    ERR_CHRG_DRV_I2C(0x0004, ErrorCode.B103, DeviceMode.M1, StatusCode.HB6),
    ERR_EEPROM_DRV(0x0008, ErrorCode.B101, DeviceMode.M1, StatusCode.HB3),
    ERR_FLASH_DRV(0x0010, ErrorCode.B101, DeviceMode.M1, StatusCode.HB3),
    ERR_BAT_TEMP_LOW(0x0020, ErrorCode.A101, DeviceMode.M3, StatusCode.HA9),
    ERR_BAT_TEMP_HIGH(0x0040, ErrorCode.A101, DeviceMode.M3, StatusCode.HA9),
    ERR_CHRG_INIT(0x0080, ErrorCode.B103, DeviceMode.M1, StatusCode.HB6),
    ERR_CHRG_CONFIG(0x0100, ErrorCode.B103, DeviceMode.M1, StatusCode.HB6),
    ERR_CHRG_FAILURE(0x0200, ErrorCode.B103, DeviceMode.M1, StatusCode.HB6),
    ERR_SYS_VOLTAGE(0x0400, ErrorCode.A101, DeviceMode.M3, StatusCode.HA3),
    ERR_BAT_VOLTAGE(0x0800, ErrorCode.A101, DeviceMode.M3, StatusCode.HB11),
    ERR_DISPLAY_INIT(0x1000, ErrorCode.B042, DeviceMode.M1, StatusCode.HB1),
    ERR_FLASH_INIT(0x2000, ErrorCode.B101, DeviceMode.M1, StatusCode.HB3),
    ERR_BLE_INIT(0x4000, ErrorCode.B105, DeviceMode.M1, StatusCode.CB6),

    ERROR_LOW_BATT(0x8000, ErrorCode.A101, DeviceMode.M3, StatusCode.HA9),
    /**
     * Every code here is NONE, so this bit maps to no error, mode or status code.
     */
    ERROR_PUFF_COUNT_REACHED(0x10000, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),
    /**
     * The six-argument form sets the two flags; here the second is true and the first false.
     */
    ERROR_RESISTOR_CHAIN(0x20000, ErrorCode.C002, DeviceMode.M4, StatusCode.HC2, false, true),
    ERROR_HEATER_RESISTANCE(0x40000, ErrorCode.C002, DeviceMode.M4, StatusCode.HC2, false, true),
    ERROR_OVERHEATING(0x80000, ErrorCode.B102, DeviceMode.M3, StatusCode.HB1),
    ERROR_EXT_ENERGY_HEATING(0x100000, ErrorCode.B102, DeviceMode.M3, StatusCode.HB1),
    ERROR_NMOS_SHORTED(0x200000, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    ERROR_LOW_TEMP(0x400000, ErrorCode.A101, DeviceMode.M3, StatusCode.HA9),
    ERROR_HIGH_TEMP(0x800000, ErrorCode.A101, DeviceMode.M3, StatusCode.HB5),
    ERROR_HCM_SWITCHES_FAILED(0x1000000, ErrorCode.B102, DeviceMode.M1, StatusCode.HB10),

    /**
     * The only constant whose first flag is true; bits 26 to 29 have no constant.
     */
    HEATING_TIMEOUT_ERROR(0x2000000, ErrorCode.B101, DeviceMode.M4, StatusCode.HB3, true, false),

    SELF_TEST_FAIL(0x40000000, ErrorCode.B101, DeviceMode.M1, StatusCode.HB10),
    /**
     * The long literal is needed because 0x80000000 does not fit a positive int.
     */
    ERR_POST_FAIL(0x80000000L, ErrorCode.B101, DeviceMode.M4, StatusCode.HB3, false, true),

    /**
     * These masks repeat 0x0001 to 0x0020 from the first group and all map to NONE codes, so they
     * are told apart only by which word is being tested.
     */
    SELF_TEST_LDO(0x0001, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),
    SELF_TEST_HCM_SWITCHES(0x0002, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),
    SELF_TEST_HCM_RES_CHAIN(0x0004, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),
    SELF_TEST_HCM_HEATER_RES(0x0008, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),
    SELF_TEST_HCM_NMOS(0x0010, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),
    SELF_TEST_HCM_HMG_PD(0x0020, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE);

    /**
     * Filled from the first constructor argument for every constant, including the long value of
     * bit 31.
     */
    private final long mask;

    private ErrorCode errorCode;
    private DeviceMode reactionType;
    private StatusCode qureDr;
    private boolean haveA1;
    private boolean haveA2;

    /**
     * Delegates with both flags false, which is what every constant without explicit flags gets.
     */
    DeviceError(final long mask, final ErrorCode errorCode, final DeviceMode reactionType, final StatusCode qureDr) {
        this(mask, errorCode, reactionType, qureDr, false, false);
    }

    DeviceError(final long mask, final ErrorCode errorCode, final DeviceMode reactionType, final StatusCode qureDr, final boolean haveA1, final boolean haveA2) {
        this.mask = mask;
        this.errorCode = errorCode;
        this.reactionType = reactionType;
        this.qureDr = qureDr;
        this.haveA1 = haveA1;
        this.haveA2 = haveA2;
    }


    public String getName() {
        return this.name();
    }

    /**
     * The switch returns the same values as the constructor masks, except that it yields an int.
     */
    public int getMask() {
        switch (this) {
            case ERR_I2C_BUS:
                return 0x0001;
            case ERR_LED_DRV:
                return 0x0002;
            case ERR_CHRG_DRV_I2C:
                return 0x0004;
            case ERR_EEPROM_DRV:
                return 0x0008;
            case ERR_FLASH_DRV:
                return 0x0010;
            case ERR_BAT_TEMP_LOW:
                return 0x0020;
            case ERR_BAT_TEMP_HIGH:
                return 0x0040;
            case ERR_CHRG_INIT:
                return 0x0080;
            case ERR_CHRG_CONFIG:
                return 0x0100;
            case ERR_CHRG_FAILURE:
                return 0x0200;
            case ERR_SYS_VOLTAGE:
                return 0x0400;
            case ERR_BAT_VOLTAGE:
                return 0x0800;
            case ERR_DISPLAY_INIT:
                return 0x1000;
            case ERR_FLASH_INIT:
                return 0x2000;
            case ERR_BLE_INIT:
                return 0x4000;
            case ERROR_LOW_BATT:
                return 0x8000;
            case ERROR_PUFF_COUNT_REACHED:
                return 0x10000;
            case ERROR_RESISTOR_CHAIN:
                return 0x20000;
            case ERROR_HEATER_RESISTANCE:
                return 0x40000;
            case ERROR_OVERHEATING:
                return 0x80000;
            case ERROR_EXT_ENERGY_HEATING:
                return 0x100000;
            case ERROR_NMOS_SHORTED:
                return 0x200000;
            case ERROR_LOW_TEMP:
                return 0x400000;
            case ERROR_HIGH_TEMP:
                return 0x800000;
            case ERROR_HCM_SWITCHES_FAILED:
                return 0x1000000;
            case HEATING_TIMEOUT_ERROR:
                return 0x2000000;
            case SELF_TEST_FAIL:
                return 0x40000000;
            case ERR_POST_FAIL:
                // As an int this literal is -2147483648, yet its bit pattern still has only bit 31
                // set, so a bitwise AND against an int status word matches it.
                return 0x80000000;
            case SELF_TEST_LDO:
                return 0x0001;
            case SELF_TEST_HCM_SWITCHES:
                return 0x0002;
            case SELF_TEST_HCM_RES_CHAIN:
                return 0x0004;
            case SELF_TEST_HCM_HEATER_RES:
                return 0x0008;
            case SELF_TEST_HCM_NMOS:
                return 0x0010;
            case SELF_TEST_HCM_HMG_PD:
                return 0x0020;
            // Every constant has a case above, so this 0 is returned only if a constant is added
            // without one.
            default:
                return 0;
        }
    }

    /**
     * Returns false for every constant, whatever its codes or flags.
     */
    public boolean isRecoverable() {
        return false;
    }

    /**
     * One shared title key for every constant; the per-constant detail comes from getKey and the
     * codes.
     */
    public String getTitleKey() {
        return "NOTIFICATION_11_12_TITLE";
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
     * Same value as getName, the constant's enum name.
     */
    @Override
    public String getKey() {
        return this.name();
    }
}

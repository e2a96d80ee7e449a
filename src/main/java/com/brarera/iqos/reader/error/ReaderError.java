/*
 * Catalogues the reader's error conditions as enum constants. Each constant carries a bit mask, an
 * ErrorCode, a DeviceMode reaction, a StatusCode and, in some entries, a charger StatusCode and
 * two flags. The constants fall into two groups, and both groups reuse the same single-bit masks
 * starting from 0x00000001, so a mask alone does not name one constant. getNotificationKey turns
 * the first group into hex-suffixed message keys. isAlertedFor uses those keys to ask
 * ErrorLogRepository whether some errors were already logged as charger errors.
 */
package com.brarera.iqos.reader.error;

import com.brarera.iqos.reader.ReaderCodes.DeviceMode;
import com.brarera.iqos.reader.ReaderCodes.ErrorCode;
import com.brarera.iqos.reader.ReaderCodes.StatusCode;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;

/**
 * The ErrorInfo overrides below return the per-constant fields, so each constant's row of
 * constructor arguments is the whole of its data.
 */
public enum ReaderError implements ErrorInfo {

    /**
     * The zero mask shares no bit with any other constant, and its ErrorCode and StatusCode match
     * those of the ambient-temperature entries below.
     */
    NO_ERROR(0x00000000, ErrorCode.A101, DeviceMode.NONE, StatusCode.HA9),

    HEATING_SYSTEM_FAULT_HW_SAFETY_TRIGGERED(0x00000001, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    HEATING_SYSTEM_FAULT_UNEXP_VOLTAGE_SW_OFF(0x00000002, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    /**
     * The six-argument form leaves qureDrForCharger at StatusCode.NONE; here haveA1 is false and
     * haveA2 is true.
     */
    HEATING_SYSTEM_FAULT_NO_VOLTAGE_VH_MINUS_SW_ON(0x00000004, ErrorCode.C002, DeviceMode.M4, StatusCode.HC2, false, true),
    HEATING_SYSTEM_FAULT_NO_VOLTAGE_VH_PLUS_SW_ON(0x00000008, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    HW_ISSUES_PWR_DIST_FAILURE(0x00000010, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    HEATING_SYSTEM_FAULT_CANT_START_HW_SAFETY(0x00000020, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    HEATING_SYSTEM_FAULT_POWER_DIST_FAILURE(0x00000040, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    INTERNAL_ERR_ADC_COMP_TIMEOUT(0x00000080, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),

    ENV_LOW_MCU_VOLTAGE(0x00000100, ErrorCode.B103, DeviceMode.M3, StatusCode.HB2),
    SYSTEM_FAULT_EXT_VOLTAGE_REF_FAILURE(0x00000200, ErrorCode.B103, DeviceMode.M3, StatusCode.HB2),
    SYSTEM_FAULT_HEATER_BROKEN_OR_ABSENT(0x00000400, ErrorCode.C002, DeviceMode.M4, StatusCode.HC2, false, true),
    SYSTEM_FAULT_UNEXP_HEATER_CURRENT_SW_ON(0x00000800, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    ENV_AMB_TEMP_LOW(0x00001000, ErrorCode.A101, DeviceMode.M3, StatusCode.HA9),
    ENV_AMB_TEMP_HIGH(0x00002000, ErrorCode.A101, DeviceMode.M3, StatusCode.HA9),
    SYSTEM_FAULT_INV_MANUF_INFO_BLOCK_CRC(0x00004000, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),

    HEATING_REGULATION_HEATER_CURRENT_LOW(0x00008000, ErrorCode.C002, DeviceMode.M4, StatusCode.HC2, false, true),
    HEATING_REGULATION_HEATER_CURRENT_HIGH(0x00010000, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    HEATING_REGULATION_HEATER_TEMP_ABOVE_LIMIT(0x00020000, ErrorCode.B103, DeviceMode.M3, StatusCode.HA1),
    HEATING_REGULATION_HEATER_POWER_OUT_RANGE(0x00040000, ErrorCode.B101, DeviceMode.M3, StatusCode.HB3),
    SYSTEM_FAULT_RTC_OSC_FAULT(0x00080000, ErrorCode.B101, DeviceMode.M1, StatusCode.HB3),
    SYSTEM_FAULT_TOO_MUCH_UNEXP_DUTY_CYCLE_VAR(0x00100000, ErrorCode.B101, DeviceMode.M4, StatusCode.HB3, true, false),
    ENV_HIGH_MCU_VOLTAGE(0x00200000, ErrorCode.B103, DeviceMode.M4, StatusCode.HB2),
    /**
     * These two masks are multi-bit values, unlike the single bits around them, and they share no
     * StatusCode, ErrorCode or DeviceMode, each being NONE.
     */
    HARDWARE_ERROR_20000E3A(0x20000E3A, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),
    HARDWARE_ERROR_20000DF6(0x20000DF6, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),

    /**
     * The second group restarts at bit 0x00000001. JTAG_RDP_LEVEL_ERROR therefore has the same
     * mask as HEATING_SYSTEM_FAULT_HW_SAFETY_TRIGGERED, and code that maps bits to constants must
     * know which group it is reading.
     */
    JTAG_RDP_LEVEL_ERROR(0x00000001, ErrorCode.B101, DeviceMode.M4, StatusCode.HB3, true, true),
    EEPROM_INT_FAILURE(0x00000002, ErrorCode.B101, DeviceMode.M1, StatusCode.HB3, false, true),
    S1_PULL_UP_RES_TEST_FAILURE(0x00000004, ErrorCode.C101, DeviceMode.M4, StatusCode.HC4),
    INVALID_MANUF_INFO_BLOCK_CRC(0x00000008, ErrorCode.B101, DeviceMode.M4, StatusCode.HB1),
    INVALID_CALIBRATION_DATA_CRC(0x00000010, ErrorCode.B101, DeviceMode.M4, StatusCode.HB1),
    EXT_VOLTAGE_REF_FAILURE(0x00000020, ErrorCode.B102, DeviceMode.M1, StatusCode.HB1),
    LED_DRV_LM3535_I2C_COMM_ERROR(0x00000040, ErrorCode.B102, DeviceMode.M1, StatusCode.HB1),
    LED_DRV_VLED_EN_PULL_DOWN_TEST_FAILURE(0x00000080, ErrorCode.B101, DeviceMode.M4, StatusCode.HB1),
    VIBRATOR_VMG_PULL_DOWN_TEST_FAILURE(0x00000100, ErrorCode.B037, DeviceMode.M4, StatusCode.HB4),
    BATTERY_CHARGER_BQ24250_I2C_COMM_ERROR(0x00000200, ErrorCode.B103, DeviceMode.M1, StatusCode.HB6),
    BQ24250_CHG_EN_PULL_DOWN_RES_TEST_FAILURE(0x00000400, ErrorCode.B103, DeviceMode.M4, StatusCode.HB6),
    HEATING_HCM_SWITCHES_ERROR(0x00000800, ErrorCode.B102, DeviceMode.M1, StatusCode.HB1),
    RES_CHAIN_FAULT_DETECTED(0x00001000, ErrorCode.C002, DeviceMode.M4, StatusCode.HC2, false, true),
    HEATER_RESISTANCE_FAULT_DETECTED(0x00002000, ErrorCode.C002, DeviceMode.M4, StatusCode.HC2, false, true),
    LOW_SIDE_FAULT_DETECTED(0x00004000, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    HCM_HMG_PULL_DOWN_RES_TEST_FAILURE(0x00008000, ErrorCode.B102, DeviceMode.M4, StatusCode.HB1),
    BATTERY_VOLTAGE_TOO_LOW(0x00010000, ErrorCode.A101, DeviceMode.M3, StatusCode.HA9),
    AMBIENT_TEMPERATURE_TOO_LOW(0x00020000, ErrorCode.A101, DeviceMode.M3, StatusCode.HA2),
    AMBIENT_TEMPERATURE_TOO_HIGH(0x00040000, ErrorCode.A101, DeviceMode.M3, StatusCode.HA2),
    BATTERY_CHARGER_FAULT(0x00080000, ErrorCode.B103, DeviceMode.M1, StatusCode.HB6),
    /**
     * The only constant built with the seven-argument constructor, so it is the only one whose
     * qureDrForCharger is not StatusCode.NONE.
     */
    BATTERY_CHARGING_DURATION_EXCEEDED(0x00100000, ErrorCode.B006, DeviceMode.M2, StatusCode.HB6, StatusCode.CB5, false, true),

    HEATING_DURATION_EXCEEDED(0x00200000, ErrorCode.B101, DeviceMode.M4, StatusCode.HB3, true, false),
    CORTEZ_RESERVED_CRITICAL(0x00400000, ErrorCode.NONE, DeviceMode.NONE, StatusCode.NONE),
    HEATER_TEMPERATURE_ABOVE_LIMIT(0x00800000, ErrorCode.B101, DeviceMode.M3, StatusCode.HB3),
    DUTY_CYCLE_TOO_LOW_WHILE_HEATING(0x01000000, ErrorCode.B101, DeviceMode.M3, StatusCode.HB3),
    ERROR_HEATER_PMOS_OPEN(0x02000000, ErrorCode.B102, DeviceMode.M1, StatusCode.HB1),
    DEVICE_NOT_IDENTIFIABLE(0x04000000, ErrorCode.C101, DeviceMode.M4, StatusCode.HB3),
    HOLDER_CANNOT_COMMUNICATE_WITH_FUEL_GAUGE(0x08000000, ErrorCode.B102, DeviceMode.M1, StatusCode.HB1);

    /**
     * Held as a long, although every value in the table fits in a positive int; the int literals
     * widen without a sign change.
     */
    private final long mask;
    private ErrorCode errorCode;
    private DeviceMode reactionType;
    /**
     * Exposed through getQureDr as the constant's primary status code.
     */
    private StatusCode qureDr;
    /**
     * Set to StatusCode.NONE by every constructor path except an explicit seven-argument call.
     */
    private StatusCode qureDrForCharger;
    /**
     * Both flags default to false through the four-argument constructor; only entries that pass
     * them explicitly set either one.
     */
    private boolean haveA1;
    private boolean haveA2;

    /**
     * Shortest form: delegates with both flags false, which in turn fills qureDrForCharger with
     * StatusCode.NONE.
     */
    ReaderError(long mask, ErrorCode errorCode, DeviceMode reactionType, StatusCode qureDr) {
        this(mask, errorCode, reactionType, qureDr, false, false);
    }

    /**
     * The one constructor that assigns fields; the other two reach it by chaining through
     * this(...).
     */
    ReaderError(long mask, ErrorCode errorCode, DeviceMode reactionType, StatusCode qureDr, StatusCode qureDrForCharger, boolean haveA1,
            boolean haveA2) {
        this.mask = mask;
        this.errorCode = errorCode;
        this.reactionType = reactionType;
        this.qureDr = qureDr;
        this.qureDrForCharger = qureDrForCharger;
        this.haveA1 = haveA1;
        this.haveA2 = haveA2;
    }

    /**
     * Fills the charger status with StatusCode.NONE, so an entry needing a charger code must use
     * the seven-argument form instead.
     */
    ReaderError(long mask, ErrorCode errorCode, DeviceMode reactionType, StatusCode qureDr, boolean haveA1, boolean haveA2) {
        this(mask, errorCode, reactionType, qureDr, StatusCode.NONE, haveA1, haveA2);
    }

    /**
     * For the first group the key is a fixed prefix plus the mask in eight hex digits, so
     * ENV_AMB_TEMP_LOW with mask 0x00001000 gives
     * "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00001000". Every second-group constant,
     * and NO_ERROR, falls to the default and returns its enum name. Changing a mask therefore
     * needs the matching case here changed too.
     */
    public String getNotificationKey() {
        switch (this) {
        case HEATING_SYSTEM_FAULT_HW_SAFETY_TRIGGERED:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000001";
        case HEATING_SYSTEM_FAULT_UNEXP_VOLTAGE_SW_OFF:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000002";
        case HEATING_SYSTEM_FAULT_NO_VOLTAGE_VH_MINUS_SW_ON:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000004";
        case HEATING_SYSTEM_FAULT_NO_VOLTAGE_VH_PLUS_SW_ON:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000008";
        case HW_ISSUES_PWR_DIST_FAILURE:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000010";
        case HEATING_SYSTEM_FAULT_CANT_START_HW_SAFETY:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000020";
        case HEATING_SYSTEM_FAULT_POWER_DIST_FAILURE:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000040";
        case INTERNAL_ERR_ADC_COMP_TIMEOUT:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000080";

        case ENV_LOW_MCU_VOLTAGE:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000100";
        case SYSTEM_FAULT_EXT_VOLTAGE_REF_FAILURE:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000200";
        case SYSTEM_FAULT_HEATER_BROKEN_OR_ABSENT:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000400";
        case SYSTEM_FAULT_UNEXP_HEATER_CURRENT_SW_ON:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00000800";
        case ENV_AMB_TEMP_LOW:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00001000";
        case ENV_AMB_TEMP_HIGH:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00002000";
        case SYSTEM_FAULT_INV_MANUF_INFO_BLOCK_CRC:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00004000";

        case HEATING_REGULATION_HEATER_CURRENT_LOW:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00008000";
        case HEATING_REGULATION_HEATER_CURRENT_HIGH:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00010000";
        case HEATING_REGULATION_HEATER_TEMP_ABOVE_LIMIT:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00020000";
        case HEATING_REGULATION_HEATER_POWER_OUT_RANGE:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00040000";
        case SYSTEM_FAULT_RTC_OSC_FAULT:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00080000";
        case SYSTEM_FAULT_TOO_MUCH_UNEXP_DUTY_CYCLE_VAR:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00100000";
        case ENV_HIGH_MCU_VOLTAGE:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x00200000";

        // The suffix repeats each constant's full multi-bit mask, keeping the same prefix-plus-hex
        // pattern as the single-bit entries.
        case HARDWARE_ERROR_20000E3A:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x20000E3A";
        case HARDWARE_ERROR_20000DF6:
            return "NOTIFICATION_MESSAGE_HOLDER_DETAILED_SYSTEM_ERROR_0x20000DF6";

        // Reached by NO_ERROR and every constant from JTAG_RDP_LEVEL_ERROR on, so those keys equal
        // getKey().
        default:
            return name();
        }
    }

    /**
     * Reports whether this error should raise an alert, in one of three ways. Some cases return
     * true at once. Others return true only when the repository finds at least one charger error
     * matching the given key and this constant's notification key. Every case not listed returns
     * false. The key argument is only passed through to the repository; it plays no part in
     * choosing the case.
     */
    public boolean isAlertedFor(final String key) {
        switch (this) {
        case HEATING_SYSTEM_FAULT_HW_SAFETY_TRIGGERED:
        case HEATING_SYSTEM_FAULT_UNEXP_VOLTAGE_SW_OFF:
        case HEATING_SYSTEM_FAULT_NO_VOLTAGE_VH_MINUS_SW_ON:
        case HEATING_SYSTEM_FAULT_NO_VOLTAGE_VH_PLUS_SW_ON:
        case HW_ISSUES_PWR_DIST_FAILURE:
        case HEATING_SYSTEM_FAULT_CANT_START_HW_SAFETY:
        case HEATING_SYSTEM_FAULT_POWER_DIST_FAILURE:
        case INTERNAL_ERR_ADC_COMP_TIMEOUT:
            return true;

        // This lookup sends the hex-suffixed notification key, not the enum name. An entry logged
        // under the name "ENV_LOW_MCU_VOLTAGE" would not be found here.
        case ENV_LOW_MCU_VOLTAGE:
            return ErrorLogRepository.getInstance().findChargerErrorsByKey(key, getNotificationKey()).size() > 0;
        case SYSTEM_FAULT_EXT_VOLTAGE_REF_FAILURE:
        case SYSTEM_FAULT_HEATER_BROKEN_OR_ABSENT:
        case SYSTEM_FAULT_UNEXP_HEATER_CURRENT_SW_ON:
        case SYSTEM_FAULT_INV_MANUF_INFO_BLOCK_CRC:
            return true;

        // Each of these six cases runs the same repository query as ENV_LOW_MCU_VOLTAGE, so an
        // alert appears only after a matching charger error has been stored.
        case HEATING_REGULATION_HEATER_CURRENT_LOW:
            return ErrorLogRepository.getInstance().findChargerErrorsByKey(key, getNotificationKey()).size() > 0;
        case HEATING_REGULATION_HEATER_CURRENT_HIGH:
            return ErrorLogRepository.getInstance().findChargerErrorsByKey(key, getNotificationKey()).size() > 0;
        case HEATING_REGULATION_HEATER_TEMP_ABOVE_LIMIT:
            return ErrorLogRepository.getInstance().findChargerErrorsByKey(key, getNotificationKey()).size() > 0;
        case HEATING_REGULATION_HEATER_POWER_OUT_RANGE:
            return ErrorLogRepository.getInstance().findChargerErrorsByKey(key, getNotificationKey()).size() > 0;
        case SYSTEM_FAULT_RTC_OSC_FAULT:
            return ErrorLogRepository.getInstance().findChargerErrorsByKey(key, getNotificationKey()).size() > 0;
        case SYSTEM_FAULT_TOO_MUCH_UNEXP_DUTY_CYCLE_VAR:
            return ErrorLogRepository.getInstance().findChargerErrorsByKey(key, getNotificationKey()).size() > 0;

        // Every second-group constant listed here alerts without a repository check, as do the two
        // hardware-error entries above.
        case HARDWARE_ERROR_20000E3A:
        case HARDWARE_ERROR_20000DF6:
        case JTAG_RDP_LEVEL_ERROR:
        case EEPROM_INT_FAILURE:
        case S1_PULL_UP_RES_TEST_FAILURE:
        case INVALID_MANUF_INFO_BLOCK_CRC:
        case INVALID_CALIBRATION_DATA_CRC:
        case EXT_VOLTAGE_REF_FAILURE:
        case LED_DRV_LM3535_I2C_COMM_ERROR:
        case LED_DRV_VLED_EN_PULL_DOWN_TEST_FAILURE:
        case VIBRATOR_VMG_PULL_DOWN_TEST_FAILURE:
        case BATTERY_CHARGER_BQ24250_I2C_COMM_ERROR:
        case BQ24250_CHG_EN_PULL_DOWN_RES_TEST_FAILURE:
        case HEATING_HCM_SWITCHES_ERROR:
        case RES_CHAIN_FAULT_DETECTED:
        case HEATER_RESISTANCE_FAULT_DETECTED:
        case LOW_SIDE_FAULT_DETECTED:
        case HCM_HMG_PULL_DOWN_RES_TEST_FAILURE:
        case BATTERY_CHARGER_FAULT:
        case CORTEZ_RESERVED_CRITICAL:
            return true;
        // The false branch covers NO_ERROR and ENV_AMB_TEMP_LOW, ENV_AMB_TEMP_HIGH and
        // ENV_HIGH_MCU_VOLTAGE. It also covers the battery-voltage, ambient-temperature, charging
        // and heating-duration, heater-temperature and duty-cycle entries, plus
        // ERROR_HEATER_PMOS_OPEN, DEVICE_NOT_IDENTIFIABLE and the fuel-gauge entry. A new constant
        // lands here unless a case is added.
        default:
            return false;
        }
    }

    /**
     * Not unique across the enum, because the two groups overlap bit for bit; pair it with the
     * group when matching against a status word.
     */
    public long getMask() {
        return mask;
    }

    /**
     * The same title key for every constant; only the message key varies.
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

    /**
     * Returns the primary status code only; qureDrForCharger has no getter in this enum.
     */
    @Override
    public StatusCode getQureDr() {
        return qureDr;
    }

    /**
     * Always the enum name, even for first-group constants whose getNotificationKey returns a
     * hex-suffixed key instead.
     */
    @Override
    public String getKey() {
        return name();
    }

}

/*
 * Holds device status names: a check for temperature-related error strings, plus enums of status
 * codes, error codes and device modes. Only DeviceMode has parsing logic, and it tolerates bad
 * input instead of throwing.
 */
package com.brarera.iqos.reader;

public class ReaderCodes {
    /**
     * Returns true for exactly the ten names listed and false for anything else. A null argument
     * throws NullPointerException, because a switch on a String dereferences it.
     */
    public static boolean isTemperatureError(String error) {
        switch (error) {
            case "HOLDER_ERROR_HOLDER_BATTERY_TEMP_OUTSIDE_RANGE":
            case "ENV_AMB_TEMP_LOW":
            case "ENV_AMB_TEMP_HIGH":
            case "HOLDER_ERROR_HLDR_TEMPERATURE":
            case "AMBIENT_TEMPERATURE_TOO_LOW":
            case "AMBIENT_TEMPERATURE_TOO_HIGH":
            case "ERR_BAT_TEMP_LOW":
            case "ERR_BAT_TEMP_HIGH":
            case "ERROR_LOW_TEMP":
            case "ERROR_HIGH_TEMP":
                return true;

            default:
                return false;
        }
    }

    public static enum StatusCode {
        NONE,
        CA1,
        CA2,
        CA3,
        CA4,
        CA5,
        CA9,
        CB1,
        CB2,
        CB3,
        CB4,
        CB5,
        CB6,
        CB9,
        CC1,
        CC2,
        CC3,
        CC4,
        CC5,
        HA1,
        HA2,
        HA3,
        HA9,
        HB1,
        HB2,
        HB3,
        HB4,
        HB5,
        HB6,
        HB7,
        HB8,
        HB10,
        HB11,
        HB12,
        HC1,
        HC2,
        HC3,
        HC4
    }

    public static enum ErrorCode {
        NONE,
        A101,
        B006,
        B032,
        B037,
        B038,
        B042,
        B043,
        B101,
        B102,
        B103,
        B104,
        B105,
        C002,
        C101
    }

    public static enum DeviceMode {
        M1,
        M2,
        M3,
        M4,
        NONE,
        CONTACT;

        /**
         * Maps a name to a mode through the case-sensitive valueOf. For example, "M2" gives M2,
         * but "m2", unknown names and null all fall back to NONE.
         */
        public static DeviceMode parse(String mode) {
            DeviceMode result = NONE;
            try {
                result = valueOf(mode);
            } catch (NullPointerException | IllegalArgumentException ignored) {
            }
            return result;
        }
    }
}

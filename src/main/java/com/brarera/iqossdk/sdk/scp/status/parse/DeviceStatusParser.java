/*
 * Decodes one raw device status packet into named charger, holder and system error and warning
 * strings, plus the raw status values they came from. The first two bytes are a presence mask.
 * Each set bit among the low 12 adds a section of fixed length, and the sections follow one
 * another in a fixed order, so the constructor walks a single offset forward through them after
 * hasEnoughData has checked the length. The device type picks the decoding:
 * DEVICE_TYPE_3_0_VESPUCCI only sets hasError on any nonzero value, while other types map each bit
 * to a name, with wording and some bits specific to DEVICE_TYPE_3_0_CORTEZ. All decoding happens
 * in the constructor, and afterwards the object is only read through getters, equals and hashCode.
 */
package com.brarera.iqossdk.sdk.scp.status.parse;

import com.brarera.iqossdk.sdk.DeviceType;
import java.util.ArrayList;

import static com.brarera.iqossdk.sdk.BitReader.extractBits;
import static com.brarera.iqossdk.sdk.BitReader.isBitSet;
import static com.brarera.iqossdk.sdk.BitReader.readUInt16;
import static com.brarera.iqossdk.sdk.BitReader.readUInt32;
import static com.brarera.iqossdk.sdk.BitReader.readUInt8;
import static com.brarera.iqossdk.sdk.DeviceType.DEVICE_TYPE_3_0_CORTEZ;
import static com.brarera.iqossdk.sdk.DeviceType.DEVICE_TYPE_3_0_VESPUCCI;

public class DeviceStatusParser {

    private static final String TAG = "c";

    //Common
    private byte[] data;
    /**
     * Sixteen-bit mask from offset 0. Each of bits 0 to 11 marks a payload section as present, and
     * the constructor reads them in bit order, except that bit 7 shares the byte of bit 2.
     */
    private int presenceMask;
    /**
     * Raw charger flags byte, or 0 when bit 0 of the mask is clear.
     */
    private Integer statusFlags = 0;
    /**
     * Set only on the DEVICE_TYPE_3_0_VESPUCCI paths, whenever any decoded status byte or code is
     * nonzero.
     */
    private boolean hasError;

    //Support Data
    private boolean valid;
    /**
     * Two bytes taken when mask bit 1 is set, otherwise null.
     */
    private BatteryEvent extendedHeader;
    /**
     * Each list starts empty and only gains names from its own section, so an absent section
     * leaves its list empty rather than null.
     */
    private ArrayList<String> chargerErrors = new ArrayList<>();
    private ArrayList<String> holderErrors = new ArrayList<>();
    private ArrayList<String> holderWarnings = new ArrayList<>();
    private ArrayList<String> systemErrors = new ArrayList<>();
    private ArrayList<String> holderAuxErrors = new ArrayList<>();
    private ArrayList<String> holderAuxWarnings = new ArrayList<>();
    private ArrayList<String> systemFaults = new ArrayList<>();
    /**
     * Both values come from the same byte, shared by mask bits 2 and 7, and each stays 0 unless
     * its own bit is set.
     */
    private Integer chargeState = 0;
    private Integer batteryState = 0;
    private Integer holderStatus = 0;
    private Integer holderWarningFlags = 0;
    /**
     * Four-byte code held as a Long, and kept raw even after it has been decoded into
     * systemErrors.
     */
    private Long systemCode = 0L;
    /**
     * Last section, mask bit 11, or null when absent.
     */
    private ByteBlock extraInfo;

    //Holder
    private ByteBlock holderInfo;
    /**
     * Auxiliary counterparts of holderStatus, holderWarningFlags and systemCode, filled from mask
     * bits 8, 9 and 10.
     */
    private Integer holderAuxStatus = 0;
    private Integer holderAuxWarningFlags = 0;
    private Long auxSystemCode = 0L;

    /**
     * The sections are read in this order: bit 0, bit 1, the byte shared by bits 2 and 7, then
     * bits 3, 4, 5, 6, 8, 9, 10 and 11. Each read moves indexPointer past its bytes, so reordering
     * blocks or changing a width shifts every later section. Example: a mask with bits 0, 1 and 3
     * set puts the flags at offset 2, the two header bytes at 3 and 4, and the holder status at 5.
     */
    public DeviceStatusParser(byte[] rawData, DeviceType deviceType) {
        this.data = rawData;
        // Any exception thrown while decoding ends the constructor quietly. Fields keep what was
        // decoded up to that point, and valid keeps whatever value it had been given.
        try {
            // The mask is read before any length check. If this read throws on a packet shorter
            // than two bytes, the catch leaves valid false and every field at its default.
            presenceMask = readUInt16(data, 0);
            // When this fails, no section is read, so lists stay empty, numbers stay 0 and the
            // blocks stay null.
            if (hasEnoughData(rawData.length, presenceMask)) {
                valid = true;
                // Offset 2 skips the two mask bytes.
                int indexPointer = 2;

                if (isBitSet(presenceMask, 0)) {
                    //charger device have status flags data
                    statusFlags = readUInt8(data, indexPointer);
                    // For DEVICE_TYPE_3_0_VESPUCCI no names are produced, and a nonzero flags byte
                    // only sets hasError.
                    if (deviceType.equals(DEVICE_TYPE_3_0_VESPUCCI)) {
                        if (statusFlags != 0) {
                            hasError = true;
                        }
                    } else {
                        //charger decode error
                        if (isBitSet(statusFlags, 0)) {
                            chargerErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "CHARGER_ERROR_HLDR_CHRG_DEFECT" : "CHARGER_ERROR_HOLDER_BATTERY_CHARGER_DEFECT");
                        }
                        if (isBitSet(statusFlags, 1)) {
                            chargerErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "CHARGER_ERROR_BANK_CHRG_TIMEOUT" : "CHARGER_ERROR_CHARGER_BATTERY_CHARGING_TIMEOUT");
                        }
                        if (isBitSet(statusFlags, 2)) {
                            chargerErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "CHARGER_ERROR_BANK_CHRG_DEFECT" : "CHARGER_ERROR_CHARGER_BATTERY_CHARGER_DEFECT");
                        }
                        if (isBitSet(statusFlags, 3)) {
                            chargerErrors.add("CHARGER_ERROR_SELF_TEST_FAILURE");
                        }

                        //cortez device-only error
                        if (deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) && isBitSet(statusFlags, 4)) {
                            chargerErrors.add("CHARGER_ERROR_LED_DRIVER_FAILURE");
                        }
                        if (deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) && isBitSet(statusFlags, 5)) {
                            chargerErrors.add("CHARGER_ERROR_DOOR_SWITCH_FAILURE");
                        }
                    }
                    // Advances past the flags byte for every device type, the Vespucci branch
                    // included.
                    indexPointer++;
                }

                if (isBitSet(presenceMask, 1)) {
                    // The two bytes are copied into a new array, so the BatteryEvent gets only its
                    // own bytes and not the whole packet.
                    byte[] tempdate = new byte[2];
                    System.arraycopy(data, indexPointer, tempdate, 0, 2);
                    extendedHeader = new BatteryEvent(tempdate);
                    indexPointer = indexPointer + 2;
                }
                // Bits 2 and 7 share one byte, which is read and stepped over once when either bit
                // is set. This matches hasEnoughData counting them together as one byte. Each
                // value is taken only for its own bit, so with only bit 7 set chargeState stays 0.
                if (isBitSet(presenceMask, 2) || isBitSet(presenceMask, 7)) {
                    int chargerApBatchData = readUInt8(data, indexPointer);
                    indexPointer++;
                    if (isBitSet(presenceMask, 2)) {
                        chargeState = extractBits(chargerApBatchData, 0, 2);
                    }
                    if (isBitSet(presenceMask, 7)) {
                        batteryState = extractBits(chargerApBatchData, 2, 2);
                    }
                }

                /** Holder decode */
                //Holder status
                if (isBitSet(presenceMask, 3)) {
                    // The pointer moves past this byte before decoding, so the later sections
                    // start at the right offset whatever the decoding does.
                    holderStatus = readUInt8(data, indexPointer);
                    indexPointer++;
                    // Same scheme as the charger flags: Vespucci only sets hasError, and other
                    // types map bits 0 to 3 with type-specific names.
                    if (deviceType.equals(DEVICE_TYPE_3_0_VESPUCCI)) {
                        if (holderStatus != 0) {
                            hasError = true;
                        }
                    } else {
                        //bit0
                        if (isBitSet(holderStatus, 0)) {
                            holderErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_ERROR_SYSTEM_DEFECT" : "HOLDER_ERROR_HOLDER_SYSTEM_DEFECT");
                        }
                        //bit1
                        if (isBitSet(holderStatus, 1)) {
                            holderErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_ERROR_HLDR_CHRG_TIMEOUT" : "HOLDER_ERROR_HOLDER_BATTERY_CHARGING_TIMEOUT");
                        }
                        //bit2
                        if (isBitSet(holderStatus, 2)) {
                            holderErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_ERROR_HLDR_TEMPERATURE" : "HOLDER_ERROR_HOLDER_BATTERY_TEMP_OUTSIDE_RANGE");
                        }
                        //bit3
                        if (isBitSet(holderStatus, 3)) {
                            holderErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_ERROR_IDENTIFICATION_FAILURE" : "HOLDER_ERROR_HOLDER_IDENTIFICATION_FAILURE");
                        }
                        //bit4-cortez device-only error
                        if (isBitSet(holderStatus, 4) && deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            holderErrors.add("HOLDER_ERROR_HLDR_CHARGER_DEFECT");
                        }
                        //bit5
                        if (isBitSet(holderStatus, 5) && deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            holderErrors.add("HOLDER_ERROR_HLDR_CHRG_ERROR");
                        }
                        //bit6-cortez device-only error
                        if (isBitSet(holderStatus, 6) && deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            holderErrors.add("HOLDER_ERROR_HLDR_COMM_ERROR");
                        }
                    }
                }

                //Holder warning
                if (isBitSet(presenceMask, 4)) {
                    // Warning byte: bits 0 to 3 are named for non-Vespucci types, bit 4 only for
                    // Cortez, and bits 5 to 7 are ignored.
                    holderWarningFlags = readUInt8(data, indexPointer);
                    indexPointer++;
                    if (deviceType.equals(DEVICE_TYPE_3_0_VESPUCCI)) {
                        if (holderWarningFlags != 0) {
                            hasError = true;
                        }
                    } else {
                        //bit0
                        if (isBitSet(holderWarningFlags, 0)) {
                            holderWarnings.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_WARNING_BAD_CONTACT" : "HOLDER_WARNING_HOLDER_COMMUNICATION_PROBLEM");
                        }
                        //bit1
                        if (isBitSet(holderWarningFlags, 1)) {
                            holderWarnings.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_WARNING_NO_CURRENT" : "HOLDER_WARNING_NULL_HOLDER_CHARGING_CURRENT");
                        }
                        //bit2
                        if (isBitSet(holderWarningFlags, 2)) {
                            holderWarnings.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_WARNING_BAD_COMM" : "HOLDER_WARNING_HOLDER_COMMUNICATION_PROTOCOL_NS");
                        }
                        //bit3
                        if (isBitSet(holderWarningFlags, 3)) {
                            holderWarnings.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_WARNING_END_OF_LIFE" : "HOLDER_WARNING_HOLDER_BATTERY_AGED");
                        }
                        //bit4-cortez device only warning
                        if (isBitSet(holderWarningFlags, 4) && deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            holderWarnings.add("HOLDER_WARNING_AUTH_FAILURE");
                        }
                    }
                }

                //Holder systemCode
                if (isBitSet(presenceMask, 5)) {
                    // The pointer moves by four bytes here. Cortez decodes the code with
                    // decodeCortezErrors and every other non-Vespucci type with
                    // decodeHeatingFaults, and both write into systemErrors.
                    systemCode = readUInt32(data, indexPointer);
                    indexPointer = indexPointer + 4;
                    if (deviceType.equals(DEVICE_TYPE_3_0_VESPUCCI)) {
                        if (systemCode != 0) {
                            hasError = true;
                        }
                    } else {
                        if (deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            decodeCortezErrors(systemCode, systemErrors);
                        } else {
                            decodeHeatingFaults(systemCode, systemErrors);
                        }
                    }
                }

                if (isBitSet(presenceMask, 6)) {
                    byte[] tempdate = new byte[2];
                    System.arraycopy(data, indexPointer, tempdate, 0, 2);
                    // Wrapped as a ByteBlock, which getHolderTemperatureCode reads later.
                    holderInfo = new ByteBlock(tempdate);
                    indexPointer = indexPointer + 2;
                }

                //Holder auxiliary status
                if (isBitSet(presenceMask, 8)) {
                    // Uses the same bit-to-name table as the holder status section but fills
                    // holderAuxErrors, so the two tables must be changed together to stay alike.
                    holderAuxStatus = readUInt8(data, indexPointer);
                    indexPointer++;
                    if (deviceType.equals(DEVICE_TYPE_3_0_VESPUCCI)) {
                        if (holderAuxStatus != 0) {
                            hasError = true;
                        }
                    } else {
                        //bit0
                        if (isBitSet(holderAuxStatus, 0)) {
                            holderAuxErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_ERROR_SYSTEM_DEFECT" : "HOLDER_ERROR_HOLDER_SYSTEM_DEFECT");
                        }
                        //bit1
                        if (isBitSet(holderAuxStatus, 1)) {
                            holderAuxErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_ERROR_HLDR_CHRG_TIMEOUT" : "HOLDER_ERROR_HOLDER_BATTERY_CHARGING_TIMEOUT");
                        }
                        //bit2
                        if (isBitSet(holderAuxStatus, 2)) {
                            holderAuxErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_ERROR_HLDR_TEMPERATURE" : "HOLDER_ERROR_HOLDER_BATTERY_TEMP_OUTSIDE_RANGE");
                        }
                        //bit3
                        if (isBitSet(holderAuxStatus, 3)) {
                            holderAuxErrors.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_ERROR_IDENTIFICATION_FAILURE" : "HOLDER_ERROR_HOLDER_IDENTIFICATION_FAILURE");
                        }
                        //bit4-cortez device-only error
                        if (isBitSet(holderAuxStatus, 4) && deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            holderAuxErrors.add("HOLDER_ERROR_HLDR_CHARGER_DEFECT");
                        }
                        //bit5
                        if (isBitSet(holderAuxStatus, 5) && deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            holderAuxErrors.add("HOLDER_ERROR_HLDR_CHRG_ERROR");
                        }
                        //bit6-cortez device-only error
                        if (isBitSet(holderAuxStatus, 6) && deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            holderAuxErrors.add("HOLDER_ERROR_HLDR_COMM_ERROR");
                        }
                    }
                }

                //Holder auxiliary warning
                if (isBitSet(presenceMask, 9)) {
                    // Mirrors the holder warning table bit for bit, writing into holderAuxWarnings
                    // instead.
                    holderAuxWarningFlags = readUInt8(data, indexPointer);
                    indexPointer++;
                    if (deviceType.equals(DEVICE_TYPE_3_0_VESPUCCI)) {
                        if (holderAuxWarningFlags != 0) {
                            hasError = true;
                        }
                    } else {
                        //bit0
                        if (isBitSet(holderAuxWarningFlags, 0)) {
                            holderAuxWarnings.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_WARNING_BAD_CONTACT" : "HOLDER_WARNING_HOLDER_COMMUNICATION_PROBLEM");
                        }
                        //bit1
                        if (isBitSet(holderAuxWarningFlags, 1)) {
                            holderAuxWarnings.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_WARNING_NO_CURRENT" : "HOLDER_WARNING_NULL_HOLDER_CHARGING_CURRENT");
                        }
                        //bit2
                        if (isBitSet(holderAuxWarningFlags, 2)) {
                            holderAuxWarnings.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_WARNING_BAD_COMM" : "HOLDER_WARNING_HOLDER_COMMUNICATION_PROTOCOL_NS");
                        }
                        //bit3
                        if (isBitSet(holderAuxWarningFlags, 3)) {
                            holderAuxWarnings.add(deviceType.equals(DEVICE_TYPE_3_0_CORTEZ) ? "HOLDER_WARNING_END_OF_LIFE" : "HOLDER_WARNING_HOLDER_BATTERY_AGED");
                        }
                        //bit4
                        if (isBitSet(holderAuxWarningFlags, 4) && deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            holderAuxWarnings.add("HOLDER_WARNING_AUTH_FAILURE");
                        }
                    }
                }

                //Holder auxiliary systemCode
                if (isBitSet(presenceMask, 10)) {
                    // Uses the same two decoders as systemCode but writes into systemFaults, which
                    // keeps names from the auxiliary code apart from those in systemErrors.
                    auxSystemCode = readUInt32(data, indexPointer);
                    indexPointer = indexPointer + 4;
                    if (deviceType.equals(DEVICE_TYPE_3_0_VESPUCCI)) {
                        if (auxSystemCode != 0) {
                            hasError = true;
                        }
                    } else {
                        if (deviceType.equals(DEVICE_TYPE_3_0_CORTEZ)) {
                            decodeCortezErrors(auxSystemCode, systemFaults);
                        } else {
                            decodeHeatingFaults(auxSystemCode, systemFaults);
                        }
                    }
                }

                //Holder auxiliary info block
                if (isBitSet(presenceMask, 11)) {
                    // This is the last section, so the pointer is not advanced after it. A section
                    // added after bit 11 would first need indexPointer moved past these two bytes.
                    byte[] tempdate = new byte[2];
                    System.arraycopy(data, indexPointer, tempdate, 0, 2);
                    extraInfo = new ByteBlock(tempdate);
                }

            } else {
                valid = false;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Adds up the payload bytes for the 12 mask bits. Bits 1, 6 and 11 count 2 bytes, bits 5 and
     * 10 count 4, and the rest count 1. For example, a mask with bits 0, 1 and 5 set needs 1 + 2 +
     * 4 = 7 bytes. Bits 2 and 7 share one byte, as in the constructor, so together they add 1. The
     * two mask bytes are added on top of this sum.
     */
    private boolean hasEnoughData(int dataLength, int presenceMaskField) {
        boolean hasEnoughData = false;
        int sum = 0;
        // Only bits 0 to 11 are counted, the same bits the constructor reads, so mask bits 12 to
        // 15 add no required length.
        for (int i = 0; i < 12; i++) {
            if (isBitSet(presenceMaskField, i)) {
                if (i == 1 || i == 6 || i == 11) {
                    sum = sum + 2;
                } else if (i == 5 || i == 10) {
                    sum = sum + 4;
                } else if (i != 7 || !isBitSet(presenceMaskField, 2)) {
                    sum++;
                }
            }
        }

        // Example: a mask with only bits 5 and 10 set needs 8 payload bytes, so a 10-byte packet
        // passes and a 9-byte packet fails.
        if (dataLength >= sum + 2) {
            hasEnoughData = true;
        }
        return hasEnoughData;
    }

    /**
     * Every set bit from 0 to 27 appends one name, in rising bit order. Bits above 27 add nothing,
     * and a code of 0 leaves the list unchanged. Example: code 5, which has bits 0 and 2 set,
     * appends JTAG_RDP_LEVEL_ERROR, then S1_PULL_UP_RES_TEST_FAILURE. The caller chooses the
     * target list, either systemErrors or systemFaults.
     */
    private void decodeCortezErrors(long systemCode, ArrayList<String> list) {
        if (isBitSet(systemCode, 0)) {
            list.add("JTAG_RDP_LEVEL_ERROR");
        }
        if (isBitSet(systemCode, 1)) {
            list.add("EEPROM_INT_FAILURE");
        }
        if (isBitSet(systemCode, 2)) {
            list.add("S1_PULL_UP_RES_TEST_FAILURE");
        }
        if (isBitSet(systemCode, 3)) {
            list.add("INVALID_MANUF_INFO_BLOCK_CRC");
        }
        if (isBitSet(systemCode, 4)) {
            list.add("INVALID_CALIBRATION_DATA_CRC");
        }
        if (isBitSet(systemCode, 5)) {
            list.add("EXT_VOLTAGE_REF_FAILURE");
        }
        if (isBitSet(systemCode, 6)) {
            list.add("LED_DRV_LM3535_I2C_COMM_ERROR");
        }
        if (isBitSet(systemCode, 7)) {
            list.add("LED_DRV_VLED_EN_PULL_DOWN_TEST_FAILURE");
        }
        if (isBitSet(systemCode, 8)) {
            list.add("VIBRATOR_VMG_PULL_DOWN_TEST_FAILURE");
        }
        if (isBitSet(systemCode, 9)) {
            list.add("BATTERY_CHARGER_BQ24250_I2C_COMM_ERROR");
        }
        if (isBitSet(systemCode, 10)) {
            list.add("BQ24250_CHG_EN_PULL_DOWN_RES_TEST_FAILURE");
        }
        if (isBitSet(systemCode, 11)) {
            list.add("HEATING_HCM_SWITCHES_ERROR");
        }
        if (isBitSet(systemCode, 12)) {
            list.add("RES_CHAIN_FAULT_DETECTED");
        }
        if (isBitSet(systemCode, 13)) {
            list.add("HEATER_RESISTANCE_FAULT_DETECTED");
        }
        if (isBitSet(systemCode, 14)) {
            list.add("LOW_SIDE_FAULT_DETECTED");
        }
        if (isBitSet(systemCode, 15)) {
            list.add("HCM_HMG_PULL_DOWN_RES_TEST_FAILURE");
        }
        if (isBitSet(systemCode, 16)) {
            list.add("BATTERY_VOLTAGE_TOO_LOW");
        }
        if (isBitSet(systemCode, 17)) {
            list.add("AMBIENT_TEMPERATURE_TOO_LOW");
        }
        if (isBitSet(systemCode, 18)) {
            list.add("AMBIENT_TEMPERATURE_TOO_HIGH");
        }
        if (isBitSet(systemCode, 19)) {
            list.add("BATTERY_CHARGER_FAULT");
        }
        if (isBitSet(systemCode, 20)) {
            list.add("BATTERY_CHARGING_DURATION_EXCEEDED");
        }
        if (isBitSet(systemCode, 21)) {
            list.add("HEATING_DURATION_EXCEEDED");
        }
        if (isBitSet(systemCode, 22)) {
            list.add("CORTEZ_RESERVED_CRITICAL");
        }
        if (isBitSet(systemCode, 23)) {
            list.add("HEATER_TEMPERATURE_ABOVE_LIMIT");
        }
        if (isBitSet(systemCode, 24)) {
            list.add("DUTY_CYCLE_TOO_LOW_WHILE_HEATING");
        }
        if (isBitSet(systemCode, 25)) {
            list.add("ERROR_HEATER_PMOS_OPEN");
        }
        if (isBitSet(systemCode, 26)) {
            list.add("DEVICE_NOT_IDENTIFIABLE");
        }
        if (isBitSet(systemCode, 27)) {
            list.add("HOLDER_CANNOT_COMMUNICATE_WITH_FUEL_GAUGE");
        }
    }

    /**
     * Two whole-code values are checked first, and each yields a single name with no per-bit
     * decoding. Any other value maps bits 0 to 21 to one name each and ignores the higher bits.
     * Example: code 3 appends HEATING_SYSTEM_FAULT_HW_SAFETY_TRIGGERED, then
     * HEATING_SYSTEM_FAULT_UNEXP_VOLTAGE_SW_OFF.
     */
    private void decodeHeatingFaults(long systemCode, ArrayList<String> list) {
        // The match is exact, so one of these values with any extra bit set misses both checks and
        // goes to the per-bit branch.
        if (systemCode == 0x20000E3A) {
            list.add("HARDWARE_ERROR_20000E3A");
        } else if (systemCode == 0x20000DF6) {
            list.add("HARDWARE_ERROR_20000DF6");
        } else {
            if (isBitSet(systemCode, 0)) {
                list.add("HEATING_SYSTEM_FAULT_HW_SAFETY_TRIGGERED");
            }
            if (isBitSet(systemCode, 1)) {
                list.add("HEATING_SYSTEM_FAULT_UNEXP_VOLTAGE_SW_OFF");
            }
            if (isBitSet(systemCode, 2)) {
                list.add("HEATING_SYSTEM_FAULT_NO_VOLTAGE_VH_MINUS_SW_ON");
            }
            if (isBitSet(systemCode, 3)) {
                list.add("HEATING_SYSTEM_FAULT_NO_VOLTAGE_VH_PLUS_SW_ON");
            }
            if (isBitSet(systemCode, 4)) {
                list.add("HEATING_SYSTEM_FAULT_CANT_START_HW_SAFETY");
            }
            if (isBitSet(systemCode, 5)) {
                list.add("HEATING_SYSTEM_FAULT_UNEXP_HEATER_CURR_SW_OFF");
            }
            if (isBitSet(systemCode, 6)) {
                list.add("HEATING_SYSTEM_FAULT_POWER_DIST_FAILURE");
            }
            if (isBitSet(systemCode, 7)) {
                list.add("INTERNAL_ERR_ADC_COMP_TIMEOUT");
            }
            if (isBitSet(systemCode, 8)) {
                list.add("ENV_LOW_MCU_VOLTAGE");
            }
            if (isBitSet(systemCode, 9)) {
                list.add("SYSTEM_FAULT_EXT_VOLTAGE_REF_FAILURE");
            }
            if (isBitSet(systemCode, 10)) {
                list.add("SYSTEM_FAULT_HEATER_BROKEN_OR_ABSENT");
            }
            if (isBitSet(systemCode, 11)) {
                list.add("SYSTEM_FAULT_UNEXP_HEATER_CURRENT_SW_ON");
            }
            if (isBitSet(systemCode, 12)) {
                list.add("ENV_AMB_TEMP_LOW");
            }
            if (isBitSet(systemCode, 13)) {
                list.add("ENV_AMB_TEMP_HIGH");
            }
            if (isBitSet(systemCode, 14)) {
                list.add("SYSTEM_FAULT_INV_MANUF_INFO_BLOCK_CRC");
            }
            if (isBitSet(systemCode, 15)) {
                list.add("HEATING_REGULATION_HEATER_CURRENT_LOW");
            }
            if (isBitSet(systemCode, 16)) {
                list.add("HEATING_REGULATION_HEATER_CURRENT_HIGH");
            }
            if (isBitSet(systemCode, 17)) {
                list.add("HEATING_REGULATION_HEATER_TEMP_ABOVE_LIMIT");
            }
            if (isBitSet(systemCode, 18)) {
                list.add("HEATING_REGULATION_HEATER_POWER_OUT_RANGE");
            }
            if (isBitSet(systemCode, 19)) {
                list.add("SYSTEM_FAULT_RTC_OSC_FAULT");
            }
            if (isBitSet(systemCode, 20)) {
                list.add("SYSTEM_FAULT_TOO_MUCH_UNEXP_DUTY_CYCLE_VAR");
            }
            if (isBitSet(systemCode, 21)) {
                list.add("ENV_HIGH_MCU_VOLTAGE");
            }
        }
    }

    /**
     * Each list getter returns the parser's own list, so a caller that changes it changes this
     * parser's state and its equals and hashCode results.
     */
    public ArrayList<String> getChargerErrors() {
        return chargerErrors;
    }

    public ArrayList<String> getHolderErrors() {
        return holderErrors;
    }

    public ArrayList<String> getHolderWarnings() {
        return holderWarnings;
    }

    public ArrayList<String> getSystemErrors() {
        return systemErrors;
    }

    public ArrayList<String> getHolderAuxErrors() {
        return holderAuxErrors;
    }

    public ArrayList<String> getHolderAuxWarnings() {
        return holderAuxWarnings;
    }

    public ArrayList<String> getSystemFaults() {
        return systemFaults;
    }

    /**
     * False when the packet is shorter than its mask requires. It is set true before any section
     * is read.
     */
    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return super.toString();
    }


    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceStatusParser that = (DeviceStatusParser) o;

        if (valid != that.valid) return false;
        if (presenceMask != that.presenceMask) return false;
        if (!statusFlags.equals(that.statusFlags)) return false;
        if (extendedHeader != null ? !extendedHeader.equals(that.extendedHeader) : that.extendedHeader != null)
            return false;
        if (!chargerErrors.equals(that.chargerErrors)) return false;
        if (!holderErrors.equals(that.holderErrors)) return false;
        if (!holderWarnings.equals(that.holderWarnings)) return false;
        if (!systemErrors.equals(that.systemErrors)) return false;
        if (!holderAuxErrors.equals(that.holderAuxErrors)) return false;
        if (!holderAuxWarnings.equals(that.holderAuxWarnings)) return false;
        if (!systemFaults.equals(that.systemFaults)) return false;
        if (!chargeState.equals(that.chargeState)) return false;
        if (!batteryState.equals(that.batteryState)) return false;
        if (!holderStatus.equals(that.holderStatus)) return false;
        if (!holderWarningFlags.equals(that.holderWarningFlags)) return false;
        if (!systemCode.equals(that.systemCode)) return false;
        if (holderInfo != null ? !holderInfo.equals(that.holderInfo) : that.holderInfo != null)
            return false;
        if (!holderAuxStatus.equals(that.holderAuxStatus)) return false;
        if (!holderAuxWarningFlags.equals(that.holderAuxWarningFlags)) return false;
        if (!auxSystemCode.equals(that.auxSystemCode)) return false;
        return extraInfo != null ? extraInfo.equals(that.extraInfo) : that.extraInfo == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields in the same order as equals with the usual factor of 31, so
        // parsers that are equal also hash equally. A field added to equals must be added here as
        // well.
        int result = (valid ? 1 : 0);
        result = 31 * result + presenceMask;
        result = 31 * result + statusFlags.hashCode();
        result = 31 * result + (extendedHeader != null ? extendedHeader.hashCode() : 0);
        result = 31 * result + chargerErrors.hashCode();
        result = 31 * result + holderErrors.hashCode();
        result = 31 * result + holderWarnings.hashCode();
        result = 31 * result + systemErrors.hashCode();
        result = 31 * result + holderAuxErrors.hashCode();
        result = 31 * result + holderAuxWarnings.hashCode();
        result = 31 * result + systemFaults.hashCode();
        result = 31 * result + chargeState.hashCode();
        result = 31 * result + batteryState.hashCode();
        result = 31 * result + holderStatus.hashCode();
        result = 31 * result + holderWarningFlags.hashCode();
        result = 31 * result + systemCode.hashCode();
        result = 31 * result + (holderInfo != null ? holderInfo.hashCode() : 0);
        result = 31 * result + holderAuxStatus.hashCode();
        result = 31 * result + holderAuxWarningFlags.hashCode();
        result = 31 * result + auxSystemCode.hashCode();
        result = 31 * result + (extraInfo != null ? extraInfo.hashCode() : 0);
        return result;
    }

    /**
     * Null when mask bit 1 was clear or the packet failed the length check.
     */
    public BatteryEvent getExtendedHeader() {
        return extendedHeader;
    }

    /**
     * Raw flags byte, 0 when absent. For Vespucci this is the only place its bits can be seen,
     * since no names are produced.
     */
    public Integer getStatusFlags() {
        return statusFlags;
    }

    /**
     * Comes from the shared byte, and stays 0 unless mask bit 2 was set.
     */
    public Integer getChargeState() {
        return chargeState;
    }

    public Integer getHolderStatus() {
        return holderStatus;
    }

    public Integer getHolderWarningFlags() {
        return holderWarningFlags;
    }

    /**
     * Raw 32-bit code, kept even after it has been decoded into names.
     */
    public Long getSystemCode() {
        return systemCode;
    }

    /**
     * Comes from the same shared byte as chargeState, and stays 0 unless mask bit 7 was set.
     */
    public Integer getBatteryState() {
        return batteryState;
    }

    /**
     * The temperature code in the holder info section, null when the section is absent.
     */
    public Integer getHolderTemperatureCode() {
        return holderInfo == null ? null : holderInfo.getTemperatureCode();
    }

    /**
     * The temperature code in the extra info section, null when the section is absent.
     */
    public Integer getSecondaryTemperatureCode() {
        return extraInfo == null ? null : extraInfo.getTemperatureCode();
    }

    /**
     * Only true for DEVICE_TYPE_3_0_VESPUCCI packets with a nonzero section. Other types report
     * through the lists instead, so for them this stays false.
     */
    public boolean hasError() {
        return hasError;
    }
}

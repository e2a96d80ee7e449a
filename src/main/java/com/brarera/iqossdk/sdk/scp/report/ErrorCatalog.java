/*
 * Turns two bit masks into lists of text labels. The constructor walks fixed bit positions of
 * errorBits and selfTestBits through BitReader.isBitSet and appends the matching public static
 * label for each position that tests true. Both lists are filled once, in ascending position
 * order, and this class never changes them afterwards. The two getters hand back those lists; the
 * raw masks are kept in fields but are not read after construction.
 */
package com.brarera.iqossdk.sdk.scp.report;

import com.brarera.iqossdk.sdk.BitReader;
import java.util.ArrayList;

public class ErrorCatalog {
	
	/**
	 * The labels are public static and not final, so assigning a new string to one changes what
	 * every catalog built afterwards adds; catalogs already built keep the strings they captured.
	 */
	public static String selfTestFail = "SELF_TEST_FAIL";
	
	public static String errorPostFail = "ERR_POST_FAIL";
	
	public static String selfTestLdo = "SELF_TEST_LDO";
	
	public static String selfTestHcmSwitches = "SELF_TEST_HCM_SWITCHES";
	
	public static String selfTestHcmResChain = "SELF_TEST_HCM_RES_CHAIN";
	
	public static String selfTestHcmHeaterRes = "SELF_TEST_HCM_HEATER_RES";
	
	public static String selfTestHcmNmos = "SELF_TEST_HCM_NMOS";
	
	public static String selfTestHcmHmgPd = "SELF_TEST_HCM_HMG_PD";
	
	public static String errorI2cBus = "ERR_I2C_BUS";
	
	public static String errorLedDriver = "ERR_LED_DRV";
	
	public static String errorChargerI2c = "ERR_CHRG_DRV_I2C";
	
	public static String errorEepromDriver = "ERR_EEPROM_DRV";
	
	public static String errorFlashDriver = "ERR_FLASH_DRV";
	
	public static String errorBatteryTempLow = "ERR_BAT_TEMP_LOW";
	
	public static String errorBatteryTempHigh = "ERR_BAT_TEMP_HIGH";
	
	public static String errorChargerInit = "ERR_CHRG_INIT";
	
	public static String errorChargerConfig = "ERR_CHRG_CONFIG";
	
	public static String errorChargerFailure = "ERR_CHRG_FAILURE";
	
	public static String errorSystemVoltage = "ERR_SYS_VOLTAGE";
	
	public static String errorBatteryVoltage = "ERR_BAT_VOLTAGE";
	
	public static String errorDisplayInit = "ERR_DISPLAY_INIT";
	
	public static String errorFlashInit = "ERR_FLASH_INIT";
	
	public static String errorBleInit = "ERR_BLE_INIT";
	
	public static String errorLowBattery = "ERROR_LOW_BATT";
	
	public static String errorPuffCountReached = "ERROR_PUFF_COUNT_REACHED";
	
	public static String errorResistorChain = "ERROR_RESISTOR_CHAIN";
	
	public static String errorHeaterResistance = "ERROR_HEATER_RESISTANCE";
	
	public static String errorOverheating = "ERROR_OVERHEATING";
	
	public static String errorExtEnergyHeating = "ERROR_EXT_ENERGY_HEATING";
	
	public static String errorNmosShorted = "ERROR_NMOS_SHORTED";
	
	public static String errorLowTemp = "ERROR_LOW_TEMP";
	
	public static String errorHighTemp = "ERROR_HIGH_TEMP";
	
	public static String errorHcmSwitchesFailed = "ERROR_HCM_SWITCHES_FAILED";
	
	public static String errorHeatingTimeout = "HEATING_TIMEOUT_ERROR";

	private long errorBits;
	
	private long selfTestBits;
	
	/**
	 * Order follows bit position, not severity: if positions 0 and 17 both test true, the list
	 * holds ERR_I2C_BUS then ERROR_RESISTOR_CHAIN.
	 */
	private ArrayList<String> activeErrors = new ArrayList<String>();
	
	private ArrayList<String> activeSelfTests = new ArrayList<String>();
	
	/**
	 * Positions 0 to 25 map one-to-one to labels, and positions 30 and 31 also go into
	 * activeErrors. Each position is tested once and independently, so a mask of zero leaves both
	 * lists empty, a mask with several positions set yields several labels, and positions above 31
	 * are never queried.
	 */
	public ErrorCatalog(long errorBits, long selfTestBits) {
		this.errorBits = errorBits;
		this.selfTestBits = selfTestBits;
		
		if (BitReader.isBitSet(errorBits, 0)) {
			activeErrors.add(errorI2cBus);
		}
		if (BitReader.isBitSet(errorBits, 1)) {
			activeErrors.add(errorLedDriver);
		}
		if (BitReader.isBitSet(errorBits, 2)) {
			activeErrors.add(errorChargerI2c);
		}
		if (BitReader.isBitSet(errorBits, 3)) {
			activeErrors.add(errorEepromDriver);
		}
		if (BitReader.isBitSet(errorBits, 4)) {
			activeErrors.add(errorFlashDriver);
		}
		if (BitReader.isBitSet(errorBits, 5)) {
			activeErrors.add(errorBatteryTempLow);
		}
		if (BitReader.isBitSet(errorBits, 6)) {
			activeErrors.add(errorBatteryTempHigh);
		}
		if (BitReader.isBitSet(errorBits, 7)) {
			activeErrors.add(errorChargerInit);
		}
		if (BitReader.isBitSet(errorBits, 8)) {
			activeErrors.add(errorChargerConfig);
		}
		if (BitReader.isBitSet(errorBits, 9)) {
			activeErrors.add(errorChargerFailure);
		}
		if (BitReader.isBitSet(errorBits, 10)) {
			activeErrors.add(errorSystemVoltage);
		}
		if (BitReader.isBitSet(errorBits, 11)) {
			activeErrors.add(errorBatteryVoltage);
		}
		if (BitReader.isBitSet(errorBits, 12)) {
			activeErrors.add(errorDisplayInit);
		}
		if (BitReader.isBitSet(errorBits, 13)) {
			activeErrors.add(errorFlashInit);
		}
		if (BitReader.isBitSet(errorBits, 14)) {
			activeErrors.add(errorBleInit);
		}
		if (BitReader.isBitSet(errorBits, 15)) {
			activeErrors.add(errorLowBattery);
		}
		if (BitReader.isBitSet(errorBits, 16)) {
			activeErrors.add(errorPuffCountReached);
		}
		if (BitReader.isBitSet(errorBits, 17)) {
			activeErrors.add(errorResistorChain);
		}
		if (BitReader.isBitSet(errorBits, 18)) {
			activeErrors.add(errorHeaterResistance);
		}
		if (BitReader.isBitSet(errorBits, 19)) {
			activeErrors.add(errorOverheating);
		}
		if (BitReader.isBitSet(errorBits, 20)) {
			activeErrors.add(errorExtEnergyHeating);
		}
		if (BitReader.isBitSet(errorBits, 21)) {
			activeErrors.add(errorNmosShorted);
		}
		if (BitReader.isBitSet(errorBits, 22)) {
			activeErrors.add(errorLowTemp);
		}
		if (BitReader.isBitSet(errorBits, 23)) {
			activeErrors.add(errorHighTemp);
		}
		if (BitReader.isBitSet(errorBits, 24)) {
			activeErrors.add(errorHcmSwitchesFailed);
		}
		if (BitReader.isBitSet(errorBits, 25)) {
			activeErrors.add(errorHeatingTimeout);
		}
		// Bits 26 to 29 add no entry.
		if (BitReader.isBitSet(errorBits, 26)) {
		}
		if (BitReader.isBitSet(errorBits, 27)) {
		}
		if (BitReader.isBitSet(errorBits, 28)) {
		}
		if (BitReader.isBitSet(errorBits, 29)) {
		}
		// These two labels land in the error list, so a caller looking in getActiveSelfTests for
		// SELF_TEST_FAIL or ERR_POST_FAIL will not find them there.
		if (BitReader.isBitSet(errorBits, 30)) {
			activeErrors.add(selfTestFail);
		}
		if (BitReader.isBitSet(errorBits, 31)) {
			activeErrors.add(errorPostFail);
		}
		
		// Only positions 0 to 5 of selfTestBits are queried, and anything set above position 5
		// produces no label. Example: if positions 1 and 4 test true, the list is
		// SELF_TEST_HCM_SWITCHES then SELF_TEST_HCM_NMOS.
		if (BitReader.isBitSet(selfTestBits, 0)) {
			activeSelfTests.add(selfTestLdo);
		}
		if (BitReader.isBitSet(selfTestBits, 1)) {
			activeSelfTests.add(selfTestHcmSwitches);
		}
		if (BitReader.isBitSet(selfTestBits, 2)) {
			activeSelfTests.add(selfTestHcmResChain);
		}
		if (BitReader.isBitSet(selfTestBits, 3)) {
			activeSelfTests.add(selfTestHcmHeaterRes);
		}
		if (BitReader.isBitSet(selfTestBits, 4)) {
			activeSelfTests.add(selfTestHcmNmos);
		}
		if (BitReader.isBitSet(selfTestBits, 5)) {
			activeSelfTests.add(selfTestHcmHmgPd);
		}
	}
	
	/**
	 * Returns the catalog's own list, not a copy, so a caller that adds or removes entries changes
	 * what every later call sees.
	 */
	public ArrayList<String> getActiveErrors() {
		return activeErrors;
	}
	
	/**
	 * Shares its list the same way as getActiveErrors: the field's list is handed out directly.
	 */
	public ArrayList<String> getActiveSelfTests() {
		return activeSelfTests;
	}
}

/*
 * Feeds fixed status payloads to DeviceStatusParser. It checks that the device type picks the
 * names given to the same bits, how the system code is read, and that a payload shorter than its
 * mask is rejected.
 */
package com.brarera.iqossdk.sdk.scp.status.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarera.iqossdk.sdk.DeviceType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class DeviceStatusParserTest {
    /** Mask bits 0-4: charger flags (bit 0), battery event (charging), charge state, holder status, holder warning (bit 0). */
    private static final byte[] STATUS = {0x00, 0x1F, 0x01, 0x01, 0x00, 0x02, 0x00, 0x01};

    @Test
    public void decodesFieldsInMaskOrderWithTheNamesOfEachModel() {
        // The same STATUS bytes decode to different charger-error and holder-warning names for the
        // PLUS and CORTEZ types.
        DeviceStatusParser plus = new DeviceStatusParser(STATUS, DeviceType.DEVICE_TYPE_2_4_PLUS);
        assertTrue(plus.isValid());
        assertEquals(BatteryEvent.BatteryState.CHARGING, plus.getExtendedHeader().getBatteryState());
        assertEquals(Integer.valueOf(2), plus.getChargeState());
        assertEquals(Collections.singletonList("CHARGER_ERROR_HOLDER_BATTERY_CHARGER_DEFECT"), plus.getChargerErrors());
        assertEquals(Collections.singletonList("HOLDER_WARNING_HOLDER_COMMUNICATION_PROBLEM"), plus.getHolderWarnings());

        DeviceStatusParser cortez = new DeviceStatusParser(STATUS, DeviceType.DEVICE_TYPE_3_0_CORTEZ);
        assertEquals(Collections.singletonList("CHARGER_ERROR_HLDR_CHRG_DEFECT"), cortez.getChargerErrors());
        assertEquals(Collections.singletonList("HOLDER_WARNING_BAD_CONTACT"), cortez.getHolderWarnings());
    }

    @Test
    public void vespucciOnlyFlagsAnError() {
        // For VESPUCCI the error flag is set while both name lists stay empty.
        DeviceStatusParser parser = new DeviceStatusParser(STATUS, DeviceType.DEVICE_TYPE_3_0_VESPUCCI);
        assertTrue(parser.hasError());
        assertTrue(parser.getChargerErrors().isEmpty());
        assertTrue(parser.getHolderWarnings().isEmpty());
    }

    @Test
    public void systemCodeIsReadBigEndianAndWholeValueCodesWin() {
        byte[] payload = {0x00, 0x20, 0x20, 0x00, 0x0E, 0x3A};
        DeviceStatusParser parser = new DeviceStatusParser(payload, DeviceType.DEVICE_TYPE_2_4_PLUS);
        // The bytes 0x20, 0x00, 0x0E, 0x3A read big-endian give 0x20000E3A, which is reported as a
        // single whole-value entry with that hex in its name.
        assertEquals(Long.valueOf(0x20000E3AL), parser.getSystemCode());
        assertEquals(Collections.singletonList("HARDWARE_ERROR_20000E3A"), parser.getSystemErrors());
        byte[] bits = {0x00, 0x20, 0x00, 0x00, 0x30, 0x00};
        // Here the code is 0x00003000, with bits 12 and 13 set, and it yields two bit names
        // instead of a whole-value entry.
        assertEquals(Arrays.asList("ENV_AMB_TEMP_LOW", "ENV_AMB_TEMP_HIGH"),
                new DeviceStatusParser(bits, DeviceType.DEVICE_TYPE_2_4_PLUS).getSystemErrors());
    }

    @Test
    public void payloadShorterThanItsMaskIsInvalidAndDecodesNothing() {
        byte[] payload = {0x00, 0x22, 0x01};
        DeviceStatusParser parser = new DeviceStatusParser(payload, DeviceType.DEVICE_TYPE_2_4_PLUS);
        // Only one byte follows the mask, too few for the fields it announces, so the parser is
        // invalid and its getters give null.
        assertFalse(parser.isValid());
        assertEquals(null, parser.getExtendedHeader());
        assertEquals(null, parser.getHolderTemperatureCode());
    }
}

/*
 * Pins the mask and message key of a few charger error constants. Two constants share the 0x01
 * bit, yet one key is built from the mask and the other is the constant's own name.
 */
package com.brarera.iqos.reader.error;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChargerErrorTest {

    @Test
    public void constantsSharingAnErrorBitGiveTheSameMaskButTheirOwnMessageKey() {
        assertEquals(0x01, ChargerError.CHARGER_ERROR_HOLDER_BATTERY_CHARGER_DEFECT.getMask());
        assertEquals(0x01, ChargerError.CHARGER_ERROR_HLDR_CHRG_DEFECT.getMask());
        assertEquals("NOTIFICATION_MESSAGE_CHARGER_ERROR_0x01",
                ChargerError.CHARGER_ERROR_HOLDER_BATTERY_CHARGER_DEFECT.getMessageKey());
        assertEquals("CHARGER_ERROR_HLDR_CHRG_DEFECT", ChargerError.CHARGER_ERROR_HLDR_CHRG_DEFECT.getMessageKey());
        // NO_ERROR must give an empty key, not null.
        assertEquals("", ChargerError.NO_ERROR.getMessageKey());
        assertEquals(0x20, ChargerError.CHARGER_ERROR_DOOR_SWITCH_FAILURE.getMask());
    }
}

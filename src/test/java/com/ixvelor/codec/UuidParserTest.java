/*
 * Checks UuidParser's byte order and its null result on input that is too short.
 */
package com.ixvelor.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.UUID;

public class UuidParserTest {
    @Test
    public void parsesLittleAndBigEndianUuids() {
        // A 16-bit value is placed into the Bluetooth base UUID; the default reads it
        // little-endian, and the false flag reads it big-endian.
        assertEquals(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), UuidParser.parseUuid16(new byte[]{0x02, 0x29}));
        assertEquals(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), UuidParser.parseUuid16(new byte[]{0x29, 0x02}, 0, false));
        byte[] le = {0x1B, (byte) 0xC5, (byte) 0xD5, (byte) 0xA5, 0x02, 0x00, 0x45, (byte) 0x9E,
                (byte) 0xE4, 0x11, 0x41, (byte) 0xB0, 0x40, (byte) 0xB2, (byte) 0xEB, (byte) 0xDA};
        // The 128-bit form reads all 16 bytes little-endian, so the last byte, 0xDA, leads the
        // UUID.
        assertEquals(UUID.fromString("DAEBB240-B041-11E4-9E45-0002A5D5C51B"), UuidParser.parseUuid128(le));
    }

    @Test
    public void tooFewBytesGiveNull() {
        assertNull(UuidParser.parseUuid16(new byte[]{0x02}));
        // From offset 1 only three of the four needed bytes remain.
        assertNull(UuidParser.parseUuid32(new byte[]{1, 2, 3, 4}, 1));
        assertNull(UuidParser.parseUuid128(new byte[15]));
    }
}

/*
 * Checks BitReader's big-endian unsigned reads and its bit tests on fixed inputs.
 */
package com.brarera.iqossdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitReaderTest {
    @Test
    public void readsUnsignedBigEndianValues() {
        byte[] data = {(byte) 0xFF, 0x12, 0x34, 0x00, 0x01};
        assertEquals(0xFF, BitReader.readUInt8(data, 0));
        assertEquals(0x1234, BitReader.readUInt16(data, 1));
        // 0xFF,0x12,0x34,0x00 gives 0xFF123400; the long result stays positive even though the top
        // bit is set.
        assertEquals(0xFF123400L, BitReader.readUInt32(data, 0));
    }

    @Test
    public void testsAndExtractsBits() {
        // 0b1100 shifted right by 2 is 0b11, and keeping 2 bits gives 3.
        assertEquals(3, BitReader.extractBits(0b1100, 2, 2));
        assertEquals(1, BitReader.extractBits(0b1101, 0, 1));
        assertTrue(BitReader.isBitSet(0x80000000L, 31));
        assertFalse(BitReader.isBitSet(Integer.valueOf(0b10), 0));
    }
}

/*
 * Turns 2-, 4- or 16-byte UUID fields in a byte array into java.util.UUID values. The 16- and
 * 32-bit forms put their bytes into the first eight hex digits of a fixed base UUID through
 * buildBaseUuid. The 128-bit form formats all sixteen bytes directly. Each width has overloads
 * that default the offset to 0 and the byte order to little-endian. Each returns null instead of
 * throwing when the array is null or too short for the offset.
 */
package com.ixvelor.codec;

import java.util.UUID;

public class UuidParser {
    /**
     * The arguments fill the four leading hex pairs in order; the rest of the string is constant,
     * so results differ only in their first 32 bits.
     */
    private static UUID buildBaseUuid(int byte0, int byte1, int byte2, int byte3) {
        String uuidString;
        uuidString = String.format("%02x%02x%02x%02x-0000-1000-8000-00805f9b34fb", byte0, byte1, byte2, byte3);

        return UUID.fromString(uuidString);
    }

    public static UUID parseUuid16(byte[] bytes) {
        return parseUuid16(bytes, 0);
    }

    public static UUID parseUuid16(byte[] bytes, int offset) {
        return parseUuid16(bytes, offset, true);
    }

    public static UUID parseUuid16(byte[] bytes, int offset, boolean isLittleEndian) {
        // Requires two bytes at offset; the MAX_VALUE test catches the one offset where offset+1
        // overflows to a negative number and would slip past the length check.
        if (bytes == null || offset < 0 || bytes.length <= (offset+1) ||
                Integer.MAX_VALUE == offset        ) {
            return null;
        }

        int byte2;
        int byte3;
        // Little-endian input holds the low byte first, so the two are swapped: bytes 0x0D,0x18
        // give 0x180D and the UUID 0000180d-0000-1000-8000-00805f9b34fb.
        if (isLittleEndian == true) {
            byte2 =   0xFF & bytes[offset+1];
            byte3 =   0xFF & bytes[offset+0];
        }
        else {
            byte2 =   0xFF & bytes[offset+0];
            byte3 =   0xFF & bytes[offset+1];
        }

        return buildBaseUuid(0x00, 0x00, byte2, byte3);
    }

    public static UUID parseUuid32(byte[] bytes) {
        return parseUuid32(bytes, 0);
    }

    public static UUID parseUuid32(byte[] bytes, int offset) {
        return parseUuid32(bytes, offset, true);
    }

    public static UUID parseUuid32(byte[] bytes, int offset, boolean isLittleEndian) {
        // Needs four bytes from offset; offsets above MAX_VALUE-3 are refused because offset+3
        // would overflow.
        if (bytes == null || offset < 0 || bytes.length <= (offset+3) || (Integer.MAX_VALUE-3)<offset ) {
            return null;
        }

        int byte0;
        int byte1;
        int byte2;
        int byte3;
        if (isLittleEndian == true) {
            byte0 =   0xFF & bytes[offset+3];
            byte1 =   0xFF & bytes[offset+2];
            byte2 =   0xFF & bytes[offset+1];
            byte3 =   0xFF & bytes[offset+0];
        }
        else {
            byte0 =   0xFF & bytes[offset+0];
            byte1 =   0xFF & bytes[offset+1];
            byte2 =   0xFF & bytes[offset+2];
            byte3 =   0xFF & bytes[offset+3];
        }

        return buildBaseUuid(byte0, byte1, byte2, byte3);
    }

    public static UUID parseUuid128(byte[] bytes) {
        return parseUuid128(bytes, 0);
    }

    public static UUID parseUuid128(byte[] bytes, int offset) {
        return parseUuid128(bytes, offset, true);
    }

    public static UUID parseUuid128(byte[] bytes, int offset, boolean isLittleEndian) {
        if (bytes == null || offset < 0 || bytes.length <= (offset+15) || (Integer.MAX_VALUE-15)<offset) {
            return null;
        }

        String uuidString;
        // Little-endian reverses all sixteen bytes, so the byte at offset+15 becomes the first hex
        // pair of the canonical string.
        if(isLittleEndian == true) {
            uuidString = String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                                       0xFF & bytes[offset+15], 0xFF & bytes[offset+14], 0xFF & bytes[offset+13],
                                       0xFF & bytes[offset+12], 0xFF & bytes[offset+11], 0xFF & bytes[offset+10],
                                       0xFF & bytes[offset+9],  0xFF & bytes[offset+8],  0xFF & bytes[offset+7],
                                       0xFF & bytes[offset+6],  0xFF & bytes[offset+5],  0xFF & bytes[offset+4],
                                       0xFF & bytes[offset+3],  0xFF & bytes[offset+2],  0xFF & bytes[offset+1],
                                       0xFF & bytes[offset+0]);

        }
        else {
            uuidString = String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                                       0xFF & bytes[offset+0],  0xFF & bytes[offset+1],  0xFF & bytes[offset+2],
                                       0xFF & bytes[offset+3],  0xFF & bytes[offset+4],  0xFF & bytes[offset+5],
                                       0xFF & bytes[offset+6],  0xFF & bytes[offset+7],  0xFF & bytes[offset+8],
                                       0xFF & bytes[offset+9],  0xFF & bytes[offset+10], 0xFF & bytes[offset+11],
                                       0xFF & bytes[offset+12], 0xFF & bytes[offset+13], 0xFF & bytes[offset+14],
                                       0xFF & bytes[offset+15]);
        }

        return UUID.fromString(uuidString);
    }
}

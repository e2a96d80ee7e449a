package com.brarera.iqossdk.sdk;

import com.ixvelor.codec.ByteUtils;

/**
 * Bit and unsigned reads over status payloads. Multi-byte values are big-endian, as ByteUtils
 * reads them.
 */
public final class BitReader {

    private BitReader() {
    }

    public static boolean isBitSet(long value, int bit) {
        return ((value >> bit) & 1L) != 0;
    }

    public static boolean isBitSet(int value, int bit) {
        return isBitSet((long) value, bit);
    }

    public static boolean isBitSet(Integer value, int bit) {
        return isBitSet(value.longValue(), bit);
    }

    /**
     * Returns length bits of value starting at bit start, e.g. extractBits(0b1100, 2, 2) is 3.
     */
    public static int extractBits(int value, int start, int length) {
        return (value >> start) & ((1 << length) - 1);
    }

    public static int readUInt8(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    public static int readUInt16(byte[] data, int offset) {
        return ByteUtils.readUint16BE(data, offset);
    }

    public static long readUInt32(byte[] data, int offset) {
        return ByteUtils.readUint32BE(data, offset);
    }
}

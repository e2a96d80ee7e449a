package com.brarera.iqossdk.sdk.scp.status.parse;

import java.util.Arrays;

/**
 * A two-byte info section of the device status (holder info, extra info); byte 0 carries the
 * temperature code.
 */
public class ByteBlock {
    private final byte[] data;

    public ByteBlock(byte[] data) {
        this.data = data;
    }

    public int getTemperatureCode() {
        return data[0] & 0xFF;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteBlock && Arrays.equals(data, ((ByteBlock) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}

/*
 * Static helpers that read big-endian unsigned integers and an 8.8 fixed-point value from a byte
 * array at an offset, and render bytes as hex text.
 */
package com.ixvelor.codec;

public class ByteUtils {
    private static final char[]     UPPER_HEX_CHARS     = "0123456789ABCDEF".toCharArray();
    private static final char[]     LOWER_HEX_CHARS     = "0123456789abcdef".toCharArray();

    /**
     * Each byte is masked with 0xFF so sign bits do not leak in; bytes 0x12,0x34 give 0x1234.
     */
    public static int readUint16BE(byte[] data, int offset) {
        return ((data[offset+0]&0xFF)<<8)  | ((data[offset+1]&0xFF) <<0 );
    }

    public static String toHexString(byte[] bytes, boolean isUpperCased) {
        if (bytes == null) {
            return null;
        }

        char[] hexChars;
        if (isUpperCased == true) {
            hexChars = UPPER_HEX_CHARS;
        }
        else {
            hexChars = LOWER_HEX_CHARS;
        }
        char[] chars = new char[bytes.length * 2];

        for ( int i=0; i<bytes.length; i++ ) {
            chars[2*i]   = hexChars[(bytes[i]&0xF0)>>4];
            chars[2*i+1] = hexChars[ bytes[i]&0x0F];
        }
        return new String(chars);
    }

    /**
     * Returns long so values of 0x80000000 and above stay positive; each byte is widened before
     * shifting.
     */
    public static long readUint32BE(byte[] data, int offset) {
        return(((long)(data[offset+0]&0xFF)) << 24) | (((long)(data[offset+1]&0xFF)) << 16) |
                (((long)(data[offset+2]&0xFF)) << 8) | (((long)(data[offset+3]&0xFF)) << 0);
    }

    /**
     * The first byte is the signed integer part and the second is unsigned 256ths: 0x01,0x80 gives
     * 1.5, while 0xFF,0x80 gives -1 + 0.5 = -0.5.
     */
    public static float readFixedPoint88(byte[] data, int offset) {
        return (float)(data[offset+0]+((data[offset+1]&0xFF)/256f));
    }
}

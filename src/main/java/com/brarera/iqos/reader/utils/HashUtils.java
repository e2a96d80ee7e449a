/*
 * Produces a lowercase hex SHA-512 digest of a string, hashing it in digest and formatting the
 * bytes in toHex.
 */
package com.brarera.iqos.reader.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    private HashUtils() {
    }

    public static String sha512(String input) {
        return digest(input, "SHA-512");
    }

    private final static String TAG = HashUtils.class.getSimpleName();

    /**
     * Hashes the input's bytes in the platform default charset; if the algorithm is unavailable,
     * the input comes back unhashed.
     */
    private static String digest(String input, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(input.getBytes());
            byte[] digestBytes = digest.digest();
            return toHex(digestBytes);
        } catch (NoSuchAlgorithmException e) {
            return input;
        }

    }

    /**
     * Masking with 0xff makes negative bytes print as two digits, for example -1 gives ff, so 64
     * SHA-512 bytes give 128 characters.
     */
    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte element : digest) {
            sb.append(String.format("%02x", element & 0xff));
        }
        return sb.toString();
    }

}

package com.common.text;

/**
 * Text helpers of the project's own.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equal(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}

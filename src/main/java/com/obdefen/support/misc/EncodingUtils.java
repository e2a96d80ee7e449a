package com.obdefen.support.misc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Form encoding (application/x-www-form-urlencoded, UTF-8).
 */
public final class EncodingUtils {

    private EncodingUtils() {
    }

    /**
     * Encodes one name or value; null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

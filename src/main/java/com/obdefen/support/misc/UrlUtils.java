package com.obdefen.support.misc;

import java.util.Map;

/**
 * Builds request URLs.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Appends the parameters as a form-encoded query, after "&" when the URL already has a query.
     * Null or empty parameters leave the URL as it is; a null value sends the bare name.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.append(separator).append(EncodingUtils.encode(param.getKey()));
            if (param.getValue() != null) {
                builder.append('=').append(EncodingUtils.encode(param.getValue()));
            }
            separator = '&';
        }
        return builder.toString();
    }
}

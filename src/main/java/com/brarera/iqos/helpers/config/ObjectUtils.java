/*
 * Gives typed views of loosely typed parsed values, returning empty collections, null or false
 * instead of throwing when the input has another type.
 */
package com.brarera.iqos.helpers.config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ObjectUtils {

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> toMapList(Object o) {
        if (o instanceof List) {
            final List<Object> objectList = (List<Object>) o;
            return (List) com.annimon.stream.Stream.of(objectList).select(Map.class)
                    .map(map -> asMap(map))
                    .collect(com.annimon.stream.Collectors.toList());
        } else return Collections.emptyList();
    }

    public static <T> List<T> toList(Object o, Class<T> clazz) {
        if (o instanceof List) {
            final List<Object> objectList = (List<Object>) o;
            return (List) com.annimon.stream.Stream.of(objectList).select(clazz).collect(com.annimon.stream.Collectors.toList());
        } else return Collections.emptyList();
    }

    private static Map asMap(Map map) {
        return map;
    }

    /**
     * Returns null both for null input and for a value of another type, because isInstance is
     * false for null.
     */
    public static <T> T castTo(Object o, Class<T> clazz) {
        if (clazz.isInstance(o)) return clazz.cast(o);
        else return null;
    }

    public static Map<String, Object> toMap(Object o) {
        if (o instanceof Map) return (Map) o;
        else return Collections.emptyMap();
    }

    /**
     * Strings are parsed with Boolean.parseBoolean, so only a case-insensitive "true" gives TRUE.
     * Everything else, including null, gives FALSE.
     */
    public static Boolean toBoolean(Object object) {
        if (Boolean.class.isInstance(object)) return Boolean.class.cast(object);
        else if (String.class.isInstance(object)) return Boolean.parseBoolean((String) object);
        return Boolean.FALSE;
    }

}

package com.brarera.iqos.helpers.screen;

import com.b.a.a.b;
import com.b.a.a.c;
import com.b.a.a.d;
import com.b.a.e;

import java.util.Map;

public final class ShallowMatcher {

    /**
     * Checks one level only. Every expected key must be present, every actual key must be
     * expected, and each present value must be an instance of its expected class. Nested maps are
     * not descended into.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static PathRules diff(
            final Map<String, Object> actual,
            final Map<String, Class> expected,
            final String... prefixes
    ) {
        final PathRules pathRules = new PathRules(prefixes);
        e.a(expected.keySet()).a((d<String>) key -> isKeyMissing(actual, key)).a((b<String>) pathRules::addMissingKey);
        e.a(actual.keySet()).a((d<String>) key -> isKeyAbsent(expected, key)).a((b<String>) pathRules::addUnexpectedKey);
        e.a(expected).a((d<Map.Entry>) entry -> isTypeMismatch(actual, entry)).a((c<Map.Entry<String, ?>, String>) Map.Entry::getKey).a((b<String>) pathRules::addMismatchedKey);
        return pathRules;
    }

    private static boolean isKeyMissing(final Map map, final String key) {
        return map.containsKey(key) == false;
    }

    private static boolean isKeyAbsent(final Map map, final String key) {
        return map.containsKey(key) == false;
    }

    private static boolean isTypeMismatch(
            @SuppressWarnings("rawtypes") final Map actual,
            @SuppressWarnings("rawtypes") final Map.Entry expected
    ) {
        // A key that is absent is reported only as missing, never also as mismatched. A key that
        // is present with a null value fails isInstance and counts as mismatched.
        return actual.containsKey(expected.getKey()) && (((Class) expected.getValue()).isInstance(actual.get(expected.getKey())) == false);
    }

}

/*
 * Compares a flat config map with a map from key to required Class, in three passes that fill a
 * PathRules: spec keys the config lacks, config keys the spec lacks, and present values of the
 * wrong type. Nothing below the top level is checked.
 */
package com.brarera.iqos.helpers.screen;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import java.util.Map;

public final class ShallowMatcher {

    @SuppressWarnings("UnusedReturnValue")
    public static PathRules diff(
            final Map<String, Object> actual,
            final Map<String, Class> expected,
            final String... prefixes
    ) {
        final PathRules pathRules = new PathRules(prefixes);
        Stream.of(expected.keySet()).filter((Predicate<String>) key -> isKeyMissing(actual, key)).forEach((Consumer<String>) pathRules::addMissingKey);
        Stream.of(actual.keySet()).filter((Predicate<String>) key -> isKeyAbsent(expected, key)).forEach((Consumer<String>) pathRules::addUnexpectedKey);
        Stream.of(expected).filter((Predicate<Map.Entry>) entry -> isTypeMismatch(actual, entry)).map((Function<Map.Entry<String, ?>, String>) Map.Entry::getKey).forEach((Consumer<String>) pathRules::addMismatchedKey);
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
        // Absent keys are skipped so they are not counted twice. A key mapped to null is present,
        // so it is not missing, but isInstance(null) is false, so it is reported mismatched.
        return actual.containsKey(expected.getKey()) && (((Class) expected.getValue()).isInstance(actual.get(expected.getKey())) == false);
    }

}

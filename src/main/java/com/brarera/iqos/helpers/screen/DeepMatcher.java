/*
 * Compares a config map with a spec map key by key, recursing into nested maps, and gathers the
 * differences in one PathRules. The spec value chooses the check: a Class is an instanceof test, a
 * Map recurses with the key appended to the path, and a List names one type that every actual item
 * must have. The factory types check the value themselves and return a PathRules that is merged
 * in, and any other spec value marks the key mismatched.
 */
package com.brarera.iqos.helpers.screen;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Predicate;
import com.brarera.iqos.helpers.config.screen.widget.ExtendedViewFactory;
import com.brarera.iqos.helpers.config.screen.widget.ValueSpecFactory;
import com.brarera.iqos.helpers.config.screen.widget.ViewFactory;

import java.util.List;
import java.util.Map;

public class DeepMatcher {

    @SuppressWarnings("UnusedReturnValue")
    public static PathRules diff(
            final Map<String, Object> actual,
            final Map<String, Object> expected,
            final String... prefixes
    ) {
        // An empty prefixes array gives prefix "", so top-level keys are recorded bare; a nested
        // call passes e.g. "TOP_HEADER", which is stored as "TOP_HEADER->".
        final PathRules pathRules = new PathRules(prefixes);
        for (Map.Entry<String, Object> entryForComparing : expected.entrySet()) {
            final String key = entryForComparing.getKey();
            final Object actualObj = actual.get(key);
            final Object expectedObj = entryForComparing.getValue();
            // get returns null both for an absent key and for one mapped to null, so both cases
            // are reported missing here.
            if (actualObj == null) {
                if (expectedObj instanceof ExtendedViewFactory) {
                    // EMPTY: Skip validation of optional widget
                } else {
                    pathRules.addMissingKey(key);
                }
            } else if (expectedObj instanceof Class == false) {
                if (expectedObj instanceof Map) {
                    // check deep
                    if (actualObj instanceof Map) {
                        pathRules.merge(diff((Map) actualObj, (Map) expectedObj, extendPath(pathRules, key)));
                    } else {
                        pathRules.addMismatchedKey(key);
                    }
                } else if (expectedObj instanceof List) {
                    if (actualObj instanceof List) {
                        // The first spec element is the required item type, and an empty spec list
                        // throws IndexOutOfBoundsException. An empty actual list passes because
                        // anyMatch is false; spec [Map.class] with actual [{...}, "x"] fails on
                        // "x".
                        final Object typeHolder = ((List) expectedObj).get(0);
                        // check content
                        if (typeHolder instanceof Class == false || Stream.of((List) actualObj).anyMatch(obj -> isNotInstance(typeHolder, obj))) {
                            pathRules.addMismatchedKey(key);
                        }
                    } else {
                        pathRules.addMismatchedKey(key);
                    }
                    // items of a list are only type-checked, sub-maps inside them are not analysed
                } else if (expectedObj instanceof ViewFactory) {
                    if (actualObj instanceof Map) {
                        pathRules.merge(((ViewFactory) expectedObj).build((Map) actualObj, extendPath(pathRules, key)));
                    } else {
                        pathRules.addMismatchedKey(key);
                    }
                } else if (expectedObj instanceof ValueSpecFactory) {
                    pathRules.merge(((ValueSpecFactory) expectedObj).buildFor(actualObj, extendPath(pathRules, key)));
                } else {
                    pathRules.addMismatchedKey(key);
                }
            } else {
                if (((Class) expectedObj).isInstance(actualObj) == false) {
                    pathRules.addMismatchedKey(key);
                }
            }
        }
        // Config keys the spec lacks are added after the spec pass; a key mapped to null still
        // counts as present for containsKey, so it is not unexpected.
        Stream.of(actual.keySet()).filter((Predicate<String>) key -> isKeyAbsent(expected, key)).forEach((Consumer<String>) pathRules::addUnexpectedKey);
        return pathRules;
    }

    private static String extendPath(PathRules pathRules, String key) {
        // Gives e.g. "TOP_HEADER->" + "LEFT", and the child PathRules adds the trailing arrow; a
        // null prefix yields "", which drops the key from the child path.
        return pathRules.getPrefix() == null ? "" : pathRules.getPrefix() + key;
    }

    private static boolean isNotInstance(final Object typeHolder, final Object obj) {
        return (((Class) typeHolder).isInstance(obj) == false);
    }

    private static boolean isKeyAbsent(final Map map, final String key) {
        return map.containsKey(key) == false;
    }
}

/*
 * Validates a single value against a fixed allowed set and reports any other value as a mismatched
 * key named by its toString text.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.PathRules;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class ValueMatcher implements ValueSpecFactory {
    private Set<Object> allowedValues = new HashSet<>();

    /**
     * Only an argument typed as Collection<Object> reaches this constructor; a List<String>, for
     * instance, resolves to the varargs one and becomes a single allowed value.
     */
    ValueMatcher(Collection<Object> allowedValues) {
        this.allowedValues.addAll(allowedValues);
    }

    ValueMatcher(Object... objects) {
        this(Arrays.asList(objects));
    }

    @Override
    public PathRules buildFor(Object spec, String... prefix) {
        var result = new PathRules(prefix);
        if (allowedValues.contains(spec)) return result;

        // A value outside the allowed set is reported under its own text.
        result.addMismatchedKey(spec.toString());
        return result;
    }
}

/*
 * Tests ShallowMatcher.diff on a flat map of expected classes. A key absent from actual counts as
 * missing, an extra key as unexpected, and a value of the wrong class as mismatched.
 */
package com.brarera.iqos.helpers.screen;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ShallowMatcherTest {

    @Test
    public void reportsMissingUnexpectedAndMismatchedKeysUnderTheJoinedPrefix() {
        final Map<String, Class> expected = new HashMap<>();
        expected.put("TITLE", String.class);
        expected.put("COUNT", Double.class);
        expected.put("ICON", String.class);
        final Map<String, Object> actual = new HashMap<>();
        actual.put("TITLE", "Home");
        actual.put("COUNT", "three");
        actual.put("EXTRA", true);

        // The prefix is the base, "->" and the given suffix, here HOME->TOP_HEADER->, and each
        // reported key is appended to it.
        final PathRules rules = ShallowMatcher.diff(actual, expected, "HOME", null, "TOP_HEADER->");

        assertEquals("HOME->TOP_HEADER->", rules.getPrefix());
        assertEquals(Collections.singletonList("HOME->TOP_HEADER->ICON"), rules.getMissingKeys());
        assertEquals(Collections.singletonList("HOME->TOP_HEADER->EXTRA"), rules.getUnexpectedKeys());
        assertEquals(Collections.singletonList("HOME->TOP_HEADER->COUNT"), rules.getMismatchedKeys());
    }
}

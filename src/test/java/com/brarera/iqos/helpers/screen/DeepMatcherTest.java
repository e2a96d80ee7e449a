/*
 * Tests DeepMatcher.diff on an expected shape whose values are classes, nested maps, one-item
 * lists of a class and a widget factory. Each difference is reported as a key path joined with
 * "->" under the HOME base.
 */
package com.brarera.iqos.helpers.screen;

import static org.junit.Assert.assertEquals;

import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class DeepMatcherTest {

    @Test
    public void descendsIntoMapsAndWidgetsChecksListItemsAndSkipsAMissingOptionalWidget() {
        final Map<String, Object> header = new HashMap<>();
        header.put("TEXT", String.class);
        final Map<String, Object> expected = new HashMap<>();
        expected.put("TITLE", String.class);
        expected.put("HEADER", header);
        // A one-element list gives the type required of list items; because actual's list holds
        // the string "item", ITEMS is reported as mismatched.
        expected.put("ITEMS", Collections.singletonList(Map.class));
        expected.put("HW", new HardwareModeWidgetFactory());

        final Map<String, Object> actualHeader = new HashMap<>();
        // A Double where String is expected makes HEADER->TEXT a mismatch, and EXTRA shows that
        // unexpected keys are reported inside nested maps too.
        actualHeader.put("TEXT", 3.0);
        actualHeader.put("EXTRA", "x");
        final Map<String, Object> actual = new HashMap<>();
        actual.put("HEADER", actualHeader);
        actual.put("ITEMS", Arrays.asList(new HashMap<>(), "item"));
        actual.put("MORE", true);

        final PathRules rules = DeepMatcher.diff(actual, expected, "HOME");
        // HW is absent from actual yet not listed as missing, so the widget entry counts as
        // optional.
        assertEquals(Collections.singletonList("HOME->TITLE"), rules.getMissingKeys());
        assertEquals(new TreeSet<>(Arrays.asList("HOME->HEADER->EXTRA", "HOME->MORE")), new TreeSet<>(rules.getUnexpectedKeys()));
        assertEquals(new TreeSet<>(Arrays.asList("HOME->HEADER->TEXT", "HOME->ITEMS")), new TreeSet<>(rules.getMismatchedKeys()));

        final Map<String, Object> hardware = new HashMap<>();
        hardware.put("hw_mode", "top");
        actual.put("HW", hardware);
        // With HW present, the mismatch path runs down through the widget to the offending key and
        // value, hw_mode->top.
        assertEquals(Collections.singletonList("HOME->HW->hw_mode->top"),
                DeepMatcher.diff(actual, Collections.singletonMap("HW", new HardwareModeWidgetFactory()), "HOME").getMismatchedKeys());
    }
}

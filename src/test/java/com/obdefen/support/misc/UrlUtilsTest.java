/*
 * Checks how UrlUtils.buildUrl adds query parameters to a URL.
 */
package com.obdefen.support.misc;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UrlUtilsTest {

    @Test
    public void appendsFormEncodedParametersToTheQuery() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("serialNumber", "A1 B&C");
        params.put("ConsumerID", "x=y");
        // Values are form-encoded, with a space as +, & as %26 and = as %3D, and keep the map's
        // insertion order.
        assertEquals("http://h/ProductInfo?serialNumber=A1+B%26C&ConsumerID=x%3Dy", UrlUtils.buildUrl("http://h/ProductInfo", params));
        // A URL that already has a query gets & instead of ?, and a null value leaves the key
        // without =.
        assertEquals("http://h/a?platform=Android&raw", UrlUtils.buildUrl("http://h/a?platform=Android", Collections.singletonMap("raw", null)));
        // A null map and an empty map both leave the URL unchanged.
        assertEquals("http://h/a", UrlUtils.buildUrl("http://h/a", null));
        assertEquals("http://h/a", UrlUtils.buildUrl("http://h/a", Collections.emptyMap()));
    }
}

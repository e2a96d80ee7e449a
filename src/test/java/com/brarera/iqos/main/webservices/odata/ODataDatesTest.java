/*
 * Checks the OData date helper in both directions. Parsing must accept fractions of any length and
 * a missing zone. Formatting must write any instant as UTC text with no zone, and that text must
 * parse back to the same millisecond.
 */
package com.brarera.iqos.main.webservices.odata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class ODataDatesTest {

    /**
     * The shared instant. Its 600 ms part is what every fraction case below must reproduce.
     */
    private static final DateTime WHEN = new DateTime(2020, 1, 2, 3, 4, 5, 600, DateTimeZone.UTC);

    @Test
    public void parseFitsTheMillisecondsAndReadsAMissingZoneAsUtc() {
        assertEquals(WHEN.getMillis(), ODataDates.parse("2020-01-02T03:04:05.600Z").getMillis());
        // A one-digit fraction ".6" is read as 600 ms, not 6 ms.
        assertEquals(WHEN.getMillis(), ODataDates.parse("2020-01-02T03:04:05.6Z").getMillis());
        assertEquals(WHEN.getMillis(), ODataDates.parse("2020-01-02T03:04:05.6").getMillis());
        // Extra digits are cut, not rounded: 600.9 ms gives 600, not 601.
        assertEquals(WHEN.getMillis(), ODataDates.parse("2020-01-02T03:04:05.6009Z").getMillis());
        // With no fraction, the result lands on the whole second, exactly 600 ms earlier.
        assertEquals(WHEN.getMillis() - 600, ODataDates.parse("2020-01-02T03:04:05Z").getMillis());
        assertNull(ODataDates.parse(""));
    }

    @Test
    public void formatWritesUtcWithoutZoneAndParsesBack() {
        // The same instant viewed at UTC+5 must still be written as 03:04 UTC, not 08:04.
        DateTime local = WHEN.withZone(DateTimeZone.forOffsetHours(5));
        assertEquals("2020-01-02T03:04:05.600", ODataDates.format(local));
        assertEquals(WHEN.getMillis(), ODataDates.parse(ODataDates.format(local)).getMillis());
        assertNull(ODataDates.format(null));
    }
}

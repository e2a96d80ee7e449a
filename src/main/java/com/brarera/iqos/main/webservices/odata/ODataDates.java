/*
 * Formats Joda DateTimes as UTC strings with no zone suffix, and parses such strings leniently. It
 * normalises the fraction to three digits, treats the value as UTC, and returns null for empty or
 * unparseable input.
 */
package com.brarera.iqos.main.webservices.odata;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@Instrumented
public class ODataDates {
    private static final String TAG = "a";
    private static DateTimeFormatter formatterWithZone = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public static String format (final DateTime date) {
        if (date != null) {
            // The time is shifted to offset zero, then written with the zone-less pattern, so the
            // output carries no offset even though it is UTC.
            return date.withZone(DateTimeZone.forOffsetHours(0)).toString(formatter);
        }
        return null;
    }

    public static DateTime parse (String strDate) {
        if (strDate != null && !strDate.isEmpty()) {
            // Pads or trims the milliseconds part so the string fits the zoned pattern
            final int lengthDiff = "yyyy-MM-dd'T'HH:mm:ss.SSS".length() - 1 - strDate.length();
            // For example, "…:ss.5Z" (22 chars) gives a diff of 2, so "00" is inserted before Z.
            // "…:ss" (19 chars, no Z) gives 5 and gets ".000Z" appended.
            if (lengthDiff > 0) {
                if (strDate.endsWith("Z")) {
                    strDate = strDate.replace("Z", ".000".substring(".000".length() - lengthDiff, ".000".length()) + "Z");
                } else {
                    strDate = strDate + ".000".substring(".000".length() - lengthDiff + 1, ".000".length()) + "Z";
                }
            } else if (lengthDiff < 0 || !strDate.endsWith("Z")) {
                strDate = strDate.substring(0, strDate.length() + lengthDiff - 1) + "Z";
            }

            formatterWithZone = formatterWithZone.withZoneUTC();
            DateTime dt = null;
            try {
                // Z becomes -0000 so it matches the pattern's numeric offset field. Input that
                // still fails gives null.
                dt = formatterWithZone.parseDateTime(strDate.replace("Z", "-0000"));
            } catch (IllegalArgumentException ignored) {
            }
            return dt;
        }
        return null;
    }

}

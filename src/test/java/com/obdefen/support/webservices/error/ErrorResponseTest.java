/*
 * Checks how ErrorResponse.parse builds its "code: message" description from a response body and
 * an HTTP status.
 */
package com.obdefen.support.webservices.error;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorResponseTest {

    @Test
    public void describesTheErrorTextBeforeTheServiceMessageAndFillsAMissingCodeFromTheStatus() {
        assertEquals("400: invalid_grant", ErrorResponse.parse("{\"error\":\"invalid_grant\"}", 400).describe());
        assertEquals("404: Media not found",
                ErrorResponse.parse("{\"serviceError\":{\"message\":{\"value\":\"Media not found\"}}}", 404).describe());
        // A code in the body wins over the HTTP status; with no message at all, the text reads
        // null.
        assertEquals("409: taken", ErrorResponse.parse("{\"code\":409,\"error\":\"taken\"}", 500).describe());
        assertEquals("500: null", ErrorResponse.parse("{}", 500).describe());
    }
}

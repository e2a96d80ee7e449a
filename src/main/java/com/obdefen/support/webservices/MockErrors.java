package com.obdefen.support.webservices;

import java.io.FileNotFoundException;

/**
 * Errors of the asset-backed mock manager.
 */
final class MockErrors {

    private MockErrors() {
    }

    static Exception missingMock() {
        return new FileNotFoundException("No mock response for this request");
    }
}

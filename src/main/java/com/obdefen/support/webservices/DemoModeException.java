package com.obdefen.support.webservices;

/**
 * Raised instead of sending a request while the app runs in demo mode.
 */
public class DemoModeException extends Exception {

    public DemoModeException(String message) {
        super(message);
    }
}

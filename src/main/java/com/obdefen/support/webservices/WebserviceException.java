package com.obdefen.support.webservices;

/**
 * A response that arrived but cannot be used.
 */
public class WebserviceException extends Exception {

    public WebserviceException(String message) {
        super(message);
    }
}

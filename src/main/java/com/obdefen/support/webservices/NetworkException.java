package com.obdefen.support.webservices;

import java.net.ConnectException;

/**
 * The device has no network, so the request was not sent.
 */
public class NetworkException extends ConnectException {

    public NetworkException(String message) {
        super(message);
    }
}

/*
 * Checked exception for native handler init failures; each message starts with a fixed prefix,
 * followed by a colon and any detail given.
 */
package com.brarera.iqossdk.sdk.scp.error;

public class ScpHandlerException extends Exception {
    private static String defaultMessage = "SCPHandler: error init native handler";

    public ScpHandlerException() {
        super(defaultMessage);
    }

    public ScpHandlerException(String message) {
        super(defaultMessage + ":" + message);
    }
}

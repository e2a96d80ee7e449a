/*
 * Checked exception that adds no state, message or constructors beyond the default.
 */
package com.brarera.iqos.main.webservices.odata.error;

public class ODataException extends Exception {
}

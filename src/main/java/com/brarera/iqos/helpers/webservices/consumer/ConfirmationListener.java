/*
 * Callback with separate methods for a positive and a negative answer.
 */
package com.brarera.iqos.helpers.webservices.consumer;

public interface ConfirmationListener {
    void onPositive();

    void onNegative();
}

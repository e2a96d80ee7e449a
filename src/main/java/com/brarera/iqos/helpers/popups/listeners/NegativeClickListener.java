/*
 * Called on a popup's negative action or on a cancel that notifies.
 */
package com.brarera.iqos.helpers.popups.listeners;

public interface NegativeClickListener {
    void negativeClick();
}

/*
 * Adds a positive-button callback to the negative one.
 */
package com.brarera.iqos.helpers.popups.listeners;

public interface PositiveClickListener extends NegativeClickListener {
	void onPositiveClick();
}

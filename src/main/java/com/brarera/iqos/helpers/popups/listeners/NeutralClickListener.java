/*
 * Adds a neutral-button callback to the positive and negative ones.
 */
package com.brarera.iqos.helpers.popups.listeners;

public interface NeutralClickListener extends PositiveClickListener {
	void onNeutralClick();
}

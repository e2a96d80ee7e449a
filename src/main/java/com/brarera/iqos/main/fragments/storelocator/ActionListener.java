/*
 * Single callback with no arguments; StoreInfoAdapter calls it for taps on address rows.
 */
package com.brarera.iqos.main.fragments.storelocator;

public interface ActionListener
{
	public void onAction();
}

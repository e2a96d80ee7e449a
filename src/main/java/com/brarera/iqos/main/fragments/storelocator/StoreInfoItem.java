/*
 * Immutable pair of an INFO_ type constant from StoreInfoAdapter and the text shown for it.
 */
package com.brarera.iqos.main.fragments.storelocator;

public class StoreInfoItem
{
	private final int type;
	private final String text;

	public StoreInfoItem(int type, String text)
	{
		this.type = type;
		this.text = text;
	}

	public int getType()
	{
		return type;
	}

	public String getText()
	{
		return text;
	}
}

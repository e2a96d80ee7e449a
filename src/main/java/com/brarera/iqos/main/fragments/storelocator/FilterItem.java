/*
 * Copies id, title and description from a LabeledItem and adds a selection flag that starts false
 * and flips on each toggle.
 */
package com.brarera.iqos.main.fragments.storelocator;

import com.brarera.iqos.map.LabeledItem;

public class FilterItem extends LabeledItem
{
	private boolean selected;

	public FilterItem(LabeledItem labeled)
	{
		super(labeled.getId(), labeled.getTitle(), labeled.getDescription());
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void toggle()
	{
		selected = !selected;
	}
}

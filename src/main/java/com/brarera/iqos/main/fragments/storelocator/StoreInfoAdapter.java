/*
 * RecyclerView adapter that lists a store's details as icon and text rows, picking each icon from
 * the item's type constant. All rows share one click listener. bind stores the row's adapter
 * position as the view's tag, and a click reads that tag back to find the item, calling the
 * ActionListener only for address rows.
 */
package com.brarera.iqos.main.fragments.storelocator;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.List;

public class StoreInfoAdapter extends RecyclerView.Adapter<StoreInfoAdapter.StoreInfoViewHolder>
{
	public static final int INFO_HOURS = 0;
	public static final int INFO_ADDRESS = 1;
	public static final int INFO_PHONE = 2;
	public static final int INFO_WEB = 3;
	public static final int INFO_AMENITIES = 4;

	static class StoreInfoViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView iconView;
		private ConfigurableTextView textView;

		StoreInfoViewHolder(View itemView)
		{
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.store_info_icon);
			textView = (ConfigurableTextView) itemView.findViewById(R.id.store_info_text);

		}

		/**
		 * Maps each INFO_ constant to its drawable; any other type yields -1.
		 */
		private int iconForType(int type)
		{
			switch(type)
			{
				case INFO_HOURS: return R.drawable.hours;
				case INFO_ADDRESS: return R.drawable.address;
				case INFO_PHONE: return R.drawable.phone;
				case INFO_WEB: return R.drawable.web;
				case INFO_AMENITIES: return R.drawable.amenities;
			}

			return -1;
		}

		void bind(final StoreInfoItem item)
		{
			// onItemClicked reads this tag to find the item. It is refreshed on each bind because
			// holders are reused for other positions.
			itemView.setTag(getAdapterPosition());
			iconView.setImageResource(iconForType(item.getType()));
			textView.setTextSaveStyle(item.getText());
		}
	}
	private List<StoreInfoItem> items;
	private View.OnClickListener clickListener;
	private ActionListener actionListener;

	public StoreInfoAdapter(@Nullable List<StoreInfoItem> items, @Nullable ActionListener actionListener)
	{
		// The list is copied, so later changes to the caller's list don't reach the adapter; null
		// gives an empty list.
		this.items = (items != null ? new ArrayList<>(items) : new ArrayList<>(0));
		this.actionListener = actionListener;

		clickListener = (v) -> onItemClicked(v);
	}

	private void onItemClicked(View v)
	{
		final Object tag = v.getTag();
		StoreInfoItem info;
		int type = -1;

		// type stays -1 when the tag is missing or not an Integer, so no case matches and nothing
		// happens. For example, a tag of 1 whose item has type INFO_ADDRESS leads to onAction.
		if (tag instanceof Integer && (info = items.get((Integer) tag)) != null)
		{
			type = info.getType();
		}

		if (actionListener != null) switch(type)
		{
			case INFO_ADDRESS: actionListener.onAction(); break;
		}
	}

	@Override public StoreInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_info, parent, false);
		// The listener is attached once per created view, so a holder keeps it when it is reused.
		view.setOnClickListener(clickListener);
		return new StoreInfoViewHolder(view);
	}

	@Override public void onBindViewHolder(StoreInfoViewHolder holder, int position)
	{
		holder.bind(items.get(position));
	}

	public void setItems(@Nullable final List<StoreInfoItem> items)
	{
		this.items.clear();
		if(items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override public int getItemCount()
	{
		return items.size();
	}
}

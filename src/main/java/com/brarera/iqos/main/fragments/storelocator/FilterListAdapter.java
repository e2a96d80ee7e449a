/*
 * RecyclerView adapter for a checkable filter list, holding its own copy of the FilterItem list.
 * Each row holder gets the adapter's listener. A tap on the row or its checkbox reports the row's
 * position, which toggles that item and rebinds the row, so the checkbox follows the item's flag.
 * getSelectedFilters collects the ids of the selected items.
 */
package com.brarera.iqos.main.fragments.storelocator;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder>
{
	static class FilterViewHolder extends RecyclerView.ViewHolder
	{
		private ConfigurableTextView titleView;
		private ConfigurableTextView descriptionView;
		private CheckBox checkBox;

		private FilterStateListener filterListener;

		FilterViewHolder(View itemView, FilterStateListener listener)
		{
			super(itemView);
			titleView = (ConfigurableTextView) itemView.findViewById(R.id.filter_title);
			descriptionView = (ConfigurableTextView) itemView.findViewById(R.id.filter_description);
			checkBox = (CheckBox) itemView.findViewById(R.id.filter_check);

			filterListener = listener;

			itemView.setOnClickListener((v) -> onRowClicked(v));
			checkBox.setOnClickListener((v) -> onCheckClicked(v));
		}

		private void resetPressed()
		{
			checkBox.setPressed(false);
		}

		private void onCheckClicked(View view)
		{
			int position = getAdapterPosition();
			// getAdapterPosition returns NO_POSITION while a row is being removed or a data
			// refresh is pending, so such clicks are dropped.
			if(position != RecyclerView.NO_POSITION && filterListener != null)
			{
				filterListener.onFilterStateChanged(position);
			}
		}

		private void onRowClicked(View view)
		{
			final int position = getAdapterPosition();
			if(position != RecyclerView.NO_POSITION && filterListener != null)
			{
				filterListener.onFilterStateChanged(position);
				// A row tap shows the checkbox as pressed and clears that state 250 ms later, as
				// visual feedback.
				checkBox.setPressed(true);
				checkBox.postOnAnimationDelayed(() -> resetPressed(), 250);
			}
		}

		void bind(final FilterItem item)
		{
			titleView.setTextSaveStyle(item.getTitle());
			descriptionView.setTextSaveStyle(item.getDescription());
			checkBox.setChecked(item.isSelected());
		}
	}

	interface FilterStateListener
	{
		void onFilterStateChanged(int position);
	}

	private FilterStateListener filterListener;
	private List<FilterItem> items;

	public FilterListAdapter(@Nullable List<FilterItem> items)
	{
		// The list is copied, so later changes to the caller's list don't reach the adapter; null
		// gives an empty list.
		this.items = (items != null ? new ArrayList<>(items) : new ArrayList<>(0));
		filterListener = (pos) -> toggleItem(pos);
	}

	private void toggleItem(int position)
	{
		items.get(position).toggle();
		notifyItemChanged(position);
	}

	@Override public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_list, parent, false);
		return new FilterViewHolder(view, filterListener);
	}

	public Set<String> getSelectedFilters()
	{
		// A HashSet, so duplicate ids collapse. For example, selected items with ids a, b, a give
		// {a, b}.
		final Set<String> ret = new HashSet<>();
		for(FilterItem item : items)
		{
			if(item.isSelected())
				ret.add(item.getId());
		}

		return ret;
	}

	@Override public void onBindViewHolder(FilterViewHolder holder, int position)
	{
		holder.bind(items.get(position));
	}

	public void setItems(@Nullable final List<FilterItem> items)
	{
		// Clears and refills the same list object in place; selection now comes only from the
		// flags on the new items.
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

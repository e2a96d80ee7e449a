/*
 * Routes a tap on a list row to ConfigManager.handleLinkMap with the host activity. The row's item
 * must be a Gson LinkedTreeMap, or the cast fails.
 */
package com.brarera.iqos.main.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.google.gson.internal.LinkedTreeMap;
import com.brarera.iqos.helpers.config.ConfigManager;

public class ListItemFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position, long id)
	{
		ConfigManager.handleLinkMap((LinkedTreeMap) parent.getItemAtPosition(position), getActivity());
	}
}

package com.brarera.iqos.main.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.store.PMIAPPM05578.R;

/**
 * Shown when a link points to a section that is not valid.
 */
public class InvalidSectionFragment extends BaseFragment
{

	public InvalidSectionFragment()
	{
		// NO_SECTION marks this fragment as belonging to no real section.
		section = "NO_SECTION";
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.section_link_not_valid, container, false);
	}
}

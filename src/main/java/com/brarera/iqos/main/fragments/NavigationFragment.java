/*
 * When this fragment is created or resumed, it hides the host GlobalActivity's blocking view and
 * locks its navigation. When it pauses, it shows the blocking view and unlocks navigation. When it
 * is destroyed, it shows the blocking view and calls attachToFragment. Any other host activity is
 * left untouched.
 */
package com.brarera.iqos.main.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brarera.iqos.main.activities.main.GlobalActivity;

public class NavigationFragment extends BaseFragment
{
	/**
	 * The navigation lock is set to the inverse of the visibility, so passing false hides the
	 * blocking view and locks navigation.
	 */
	private void syncActivityState(final Activity activity, boolean viewVisible)
	{
		if(activity instanceof  GlobalActivity)
		{
			GlobalActivity globalActivity = (GlobalActivity) activity;
			globalActivity.setBlockingViewVisible(viewVisible);
			globalActivity.setNavigationLocked(!viewVisible);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		syncActivityState(getActivity(), false);
	}

	@Override
	public void onDestroy()
	{
		final FragmentActivity activity = getActivity();
		if(activity instanceof GlobalActivity)
		{
			GlobalActivity globalActivity = (GlobalActivity) activity;
			globalActivity.setBlockingViewVisible(true);
			globalActivity.attachToFragment();
		}

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		final FragmentActivity activity = getActivity();
		if(activity instanceof GlobalActivity)
		{
			GlobalActivity globalActivity = (GlobalActivity) activity;
			globalActivity.setBlockingViewVisible(true);
			globalActivity.setNavigationLocked(false);
		}

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		syncActivityState(getActivity(), false);
	}
}

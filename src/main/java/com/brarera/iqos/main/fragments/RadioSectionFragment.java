/*
 * Base for screens that switch among sub-sections with a ConfigurableRadioGroup; subclasses supply
 * the layout, radio group and container ids. onViewCreated registers this fragment as the group's
 * listener and checks a starting button taken from the fragment arguments, at most once per
 * bundle. Tearing down the view removes the child fragment in the container. getCurrentFragment
 * returns the selected section's fragment from a map keyed by section.
 */
package com.brarera.iqos.main.fragments;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdefen.support.configurable.views.ConfigurableRadioGroup;
import com.brarera.iqos.main.activities.BaseActivity;
import com.brarera.iqos.main.activities.main.GlobalActivity;

import java.util.HashMap;

public abstract class RadioSectionFragment extends KeyboardHidingFragment implements RadioGroup.OnCheckedChangeListener
{
	@SuppressWarnings("unused")
	private static final String TAG = KeyboardHidingFragment.class.getSimpleName();

	private HashMap<String, BaseFragment> fragmentsBySection = new HashMap<>();

	private String selectedSection;

	public String getSelectedSection()
	{
		return selectedSection;
	}

	protected abstract int radioGroupId();
	protected abstract int layoutId();
	protected abstract int containerId();

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(layoutId(), container, false);
	}

	@CallSuper
	@Override public void onDestroyView()
	{
		super.onDestroyView();

		final FragmentActivity activity = getActivity();
		if(activity == null)
			return;

		// Removal is skipped once the activity has saved its instance state, because committing a
		// transaction after that throws IllegalStateException; any such exception that still
		// occurs is ignored.
		if((activity instanceof BaseActivity) && !((BaseActivity) activity).isInstanceStateSaved())
		{
			try
			{
				final Fragment fragment = getFragmentManager().findFragmentById(containerId());
				if (fragment != null)
					getFragmentManager().beginTransaction().remove(fragment).commit();
			}
			catch (IllegalStateException ignored) {}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		final View view = getView();
		if(view != null)
			((ConfigurableRadioGroup) view.findViewById(radioGroupId())).invalidate();

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		final ConfigurableRadioGroup radioGroup = (ConfigurableRadioGroup) view.findViewById(radioGroupId());
		radioGroup.setOnCheckedChangeListener(this);
		String section = null;
		final Bundle args = getArguments();

		// The arguments_consumed flag makes the requested sub-section apply only once. The flag is
		// set after the first pass, so a later view creation with the same bundle takes the else
		// branch and checks the first button.
		if (args != null && !getArguments().getBoolean("arguments_consumed", false))
		{
			section = getArguments().getString("request_sub_section");
			if(section != null)
			{
				// Checks the first button whose section link equals the request. For example,
				// request "B" with links A, B, C checks index 1; with no match, nothing is
				// checked.
				for(int i =0 ; i < radioGroup.getChildCount(); i++)
				{
					if(section.equals(radioGroup.getSectionLink(i)))
					{
						((RadioButton)radioGroup.getChildAt(i)).setChecked(true);
						break;
					}
				}
			}
			else
			{
				if(radioGroup.getChildCount() > 0)
					((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
			}

			if(getArguments().getString("request_next_section") != null)
			{
				if(getActivity() instanceof GlobalActivity)
				{
					new BaseFragment().setArguments(getArguments());
				}
			}
			getArguments().putBoolean("arguments_consumed", true);
		}
		else
		{
			((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		}
	}

	/**
	 * Returns null when no section is selected or when the map holds no fragment for that section.
	 */
	public BaseFragment getSelectedFragment()
	{
		String selectedSection = getSelectedSection();
		if(selectedSection == null)
			return null;

		return fragmentsBySection.get(selectedSection);
	}

	@Override
	public BaseFragment getCurrentFragment()
	{
		return getSelectedFragment();
	}
}

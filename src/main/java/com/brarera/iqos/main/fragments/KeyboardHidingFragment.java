/*
 * Hides the soft keyboard as soon as the fragment's view is created and again when that view is
 * destroyed. Each time it asks the input method service to hide any input tied to the view's
 * window token. Subclasses may also call hideKeyboard themselves.
 */
package com.brarera.iqos.main.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class KeyboardHidingFragment extends BaseFragment
{

	protected void hideKeyboard(final View view)
	{
		final InputMethodManager imm = (InputMethodManager) view.getContext()
		        .getSystemService( Context.INPUT_METHOD_SERVICE );
		if ( imm != null )
			imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
	}

	@Override public void onDestroyView()
	{
		super.onDestroyView();

		// Both are needed: the activity supplies the input method service, and the view supplies
		// the window token.
		if (getActivity() != null && getView() != null)
		{
			final InputMethodManager imm = (InputMethodManager) getActivity()
			        .getSystemService( Context.INPUT_METHOD_SERVICE );
			if ( imm != null )
				imm.hideSoftInputFromWindow( getView().getWindowToken(), 0 );
		}
	}

	@Override public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		hideKeyboard(view);
	}
}

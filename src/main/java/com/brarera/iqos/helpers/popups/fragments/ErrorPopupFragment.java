/*
 * Error popup that gets its message through arguments and builds a ConfigManager dialog in which
 * the message overrides placeholder "0". A cancel always notifies the listener, while the dialog
 * itself is made non-cancelable.
 */
package com.brarera.iqos.helpers.popups.fragments;

import android.app.Dialog;
import android.os.Bundle;

import com.brarera.iqos.helpers.config.ConfigManager;

import java.util.HashMap;

public class ErrorPopupFragment extends BasePopupFragment {
	protected String message;

	public static ErrorPopupFragment createWithMessage(String key, String message){
		ErrorPopupFragment fragment = new ErrorPopupFragment();
		Bundle args = new Bundle();
		args.putString("KEY", key);
		args.putString("MESSAGE", message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean isCancelNotifying() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null) {
			key = args.getString("KEY");
			message = args.getString("MESSAGE");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		HashMap<String, String> stringHashMap = new HashMap<>();
		// Passes the raw message through getErrorMessage before it replaces the "0" override.
		stringHashMap.put("0", ConfigManager.getInstance().getErrorMessage(message));
		Dialog dialog = ConfigManager.getInstance().createDialogWithOverrides(getActivity(), getListener(), getConfigParams(), stringHashMap);
		// This sets the Dialog, not the fragment, to non-cancelable. isCancelNotifying stays true,
		// so any cancel that does happen reaches the listener.
		dialog.setCancelable(false);
		return dialog;
	}
}

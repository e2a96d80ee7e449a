/*
 * Static helpers that build popup fragments from a config key and show them on a FragmentActivity,
 * returning the fragment so callers can dismiss it later. ConfigManager.isPopupMissing is checked
 * first. A missing popup, a null activity or an IllegalStateException while showing gives null
 * instead of a fragment. showPopup and showPopupCancelable delegate to showPopupFull with fixed
 * defaults, and the offline and server-error helpers use fixed keys.
 */
package com.brarera.iqos.helpers.popups;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.popups.fragments.BasePopupFragment;
import com.brarera.iqos.helpers.popups.fragments.ErrorPopupFragment;
import com.brarera.iqos.helpers.popups.fragments.MessagePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;

public class PopupManager {
	private static final String TAG = "a";

	/**
	 * Shows a non-cancelable editable popup prefilled with defaultName, with negativeCancel and
	 * edit mode both true.
	 */
	public static BasePopupFragment showEditPopup(FragmentActivity activity, String name, NegativeClickListener cancelListener, String defaultName) {
		if (activity == null || ConfigManager.getInstance().isPopupMissing(name)) {
			return null;
		}
		MessagePopupFragment fragment = MessagePopupFragment.createEditable(name, true, true, defaultName);
		fragment.setCancelable(false);
		fragment.setListener(cancelListener);
		try {
			fragment.showPopupWithTag(activity, null);
			return fragment;
		} catch (IllegalStateException ex) {
			return null;
		}
	}

	public static BasePopupFragment showPopup(FragmentActivity activity, String popup, String toast, NegativeClickListener cancelListener) {
		// Shows a non-cancelable popup whose cancel notifies the listener.
		return showPopupCancelable(activity, popup, toast, cancelListener, false);
	}

	public static BasePopupFragment showPopupCancelable(FragmentActivity activity, String popup, String toast, NegativeClickListener listener, boolean cancelable) {
		// negativeCancel true makes BasePopupFragment.onCancel call listener.negativeClick.
		return showPopupFull(activity, popup, toast, listener, cancelable, true, null);
	}

	public static BasePopupFragment showPopupFull(FragmentActivity activity, String popup, String toast, NegativeClickListener listener, boolean cancelable, boolean negativeCancel, DialogInterface.OnClickListener onClickListener) {
		if (activity != null) {
			if (!ConfigManager.getInstance().isPopupMissing(popup)) {
				MessagePopupFragment fragment = MessagePopupFragment.createWithKey(popup, negativeCancel);
				fragment.setCancelable(cancelable);
				fragment.setListener(listener);
				fragment.setOnClickListener(onClickListener);
				try {
					fragment.showPopupWithTag(activity, null);
					return fragment;
				} catch (IllegalStateException ex) {
					return null;
				}
			} else if (toast != null) {
				Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
			}
		}
		return null;
	}

	public static BasePopupFragment showTitledPopup(FragmentActivity activity, String key, String title, String subtitle, NegativeClickListener cancelListener) {
		if (activity != null) {
			if (ConfigManager.getInstance().isPopupMissing(key)) {
				return null;
			}
			MessagePopupFragment fragment = MessagePopupFragment.createWithTitleAndText(key, title, subtitle);
			fragment.setCancelable(false);
			fragment.setListener(cancelListener);
			try {
				fragment.showPopupWithTag(activity, null);
				return fragment;
			} catch (IllegalStateException ex) {
				return null;
			}
		}
		return null;
	}

	public static void showOfflineScenarios(FragmentActivity manager) {
		showOfflineScenariosWithListener(manager, null);
	}

	public static void showOfflineScenariosWithListener(FragmentActivity manager, NegativeClickListener listener) {
		showPopup(manager, "OFFLINE_USER_SCENARIOS_M1", null, listener);
	}

	public static void showServerError(FragmentActivity fm, NegativeClickListener listener) {
		// Unlike the other helpers, this one has no activity or missing-popup check. The text
		// comes from config key MESSAGE_GENERAL_SERVER_ERROR and is passed through getErrorMessage
		// inside ErrorPopupFragment.
		ErrorPopupFragment fragment =
				ErrorPopupFragment.createWithMessage("SERVICE_ERROR_POPUP",
						ConfigManager.getInstance().getText("MESSAGE_GENERAL_SERVER_ERROR"));
		// A null listener leaves the fragment's listener unset.
		if (listener != null) {
			fragment.setListener(listener);
		}
		fragment.showPopup(fm);
	}
}

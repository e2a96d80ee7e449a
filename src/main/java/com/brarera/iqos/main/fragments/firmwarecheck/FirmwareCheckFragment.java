/*
 * Fragment for the FIRMWARE_CHECK screen: the constructor sets its screen name, and onCreateView
 * returns null, so it inflates no layout.
 */
package com.brarera.iqos.main.fragments.firmwarecheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.main.fragments.BaseFragment;

public class FirmwareCheckFragment extends BaseFragment {
	public FirmwareCheckFragment() {
		screenName = "FIRMWARE_CHECK";
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		return null;
	}
}

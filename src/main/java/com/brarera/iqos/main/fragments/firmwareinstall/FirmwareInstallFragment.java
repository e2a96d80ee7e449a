/*
 * Fragment for the FIRMWARE_INSTALL screen that implements FirmwareInstallListener; onCreateView
 * returns null, so it supplies no layout.
 */
package com.brarera.iqos.main.fragments.firmwareinstall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.main.fragments.BaseFragment;

public class FirmwareInstallFragment extends BaseFragment implements FirmwareInstallListener {
	public FirmwareInstallFragment() {
		screenName = "FIRMWARE_INSTALL";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}

/*
 * Splash fragment that asks whether to add a device. The yes button leads to a scan and skip leads
 * to the device list, each through a presenter animation. The presenter is created in onCreate and
 * reaches every view only through the getters below, so the views must be looked up before
 * presenter.start runs in onCreateView. onResume checks for nearby known devices, and onPause
 * clears any touch block an animation left on the window.
 */
package com.brarera.iqos.main.fragments.addevicesplash;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class AddDeviceSplashFragment extends BaseFragment implements com.brarera.iqos.main.fragments.addevicesplash.AddDeviceSplashView {

	private ImageView chargerImage, holderImage, shadowImage;
	private LinearLayout buttonsLayout, welcomeLayout;
	private ConstraintLayout chargerContainer;
	private Button yesButton, skipButton;
	private Toolbar toolbar;

	/**
	 * Created once per fragment instance in onCreate, not per view, so the same presenter serves
	 * every view this fragment inflates.
	 */
	private AddDeviceSplashPresenter presenter;

	public AddDeviceSplashFragment() {
		super();

		screenName = "ADD_DEVICE_SPLASH";
	}

	private void onSkipClicked(View view) {
		presenter.animateToDeviceList();
	}

	private void onYesClicked(View view) {
		presenter.animateToScan();
	}

	@Override
	public ImageView getChargerImage() {
		return chargerImage;
	}

	@Override
	public ImageView getHolderImage() {
		return holderImage;
	}

	@Override
	public ImageView getShadowImage() {
		return shadowImage;
	}

	@Override
	public LinearLayout getWelcomeLayout() {
		return welcomeLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		presenter = new AddDeviceSplashPresenterImpl(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.add_device_splash, container, false);
		this.setNavigationVisible(false);

		chargerImage = rootView.findViewById(R.id.charger_image);
		holderImage = rootView.findViewById(R.id.holder_image);
		buttonsLayout = rootView.findViewById(R.id.buttons_layout);
		welcomeLayout = rootView.findViewById(R.id.welcome);
		shadowImage = rootView.findViewById(R.id.shadow_image);
		yesButton = rootView.findViewById(R.id.yes);
		skipButton = rootView.findViewById(R.id.skip);
		chargerContainer = rootView.findViewById(R.id.holder_charger_container);
		toolbar = rootView.findViewById(R.id.toolbar);

		yesButton.setOnClickListener(view -> onYesClicked(view));
		skipButton.setOnClickListener(view -> onSkipClicked(view));

		// Must follow the findViewById calls: start animates the views through the getters, which
		// return null before this point.
		presenter.start();

		return rootView;
	}

	@Override
	public void onPause() {
		// Runs before super.onPause in case an animation that set FLAG_NOT_TOUCHABLE on the window
		// has not yet reached its end callback.
		presenter.enableTouches();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.presenter.checkPairedDevices();
	}

	@Override
	public LinearLayout getButtonsLayout() {
		return buttonsLayout;
	}

	@Override
	public ConstraintLayout getChargerContainer() {
		return chargerContainer;
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}
}

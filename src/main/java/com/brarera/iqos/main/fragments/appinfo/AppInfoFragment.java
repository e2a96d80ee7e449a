/*
 * Screen that shows app details. onCreateView looks up four text views from the layout and exposes
 * them to an AppInfoPresenterImpl through the AppInfoView getters. The presenter receives the
 * fragment itself as its view. init runs once the view exists, populateViews fills the texts on
 * every resume, and pause is forwarded when the fragment pauses. The toolbar menu is hidden on
 * this screen.
 */
package com.brarera.iqos.main.fragments.appinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class AppInfoFragment extends BaseFragment implements AppInfoView
{
	/**
	 * Created during field initialisation, so the presenter exists before any lifecycle callback
	 * uses it.
	 */
	private AppInfoPresenter presenter = new AppInfoPresenterImpl(this);

	private ConfigurableTextView versionText;
	private ConfigurableTextView appNameText;
	private ConfigurableTextView environmentText;
	private ConfigurableTextView marketText;

	public AppInfoFragment()
	{
		section = "SUPPORT_APP";
	}

	private void onBackClicked(View view)
	{
		presenter.pressBack();
	}

	@Override
	public ConfigurableTextView getVersionText()
	{
		return versionText;
	}

	@Override
	public ConfigurableTextView getAppNameText()
	{
		return appNameText;
	}

	@Override
	public ConfigurableTextView getMarketText()
	{
		return marketText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.app_info, container, false);
		// The toolbar icon works as a back button: a click calls the presenter's pressBack.
		setToolbarIcon(R.drawable.back);
		setToolbarMenuVisible(false);
		setToolbarIconClickListener((v) -> onBackClicked(v));

		versionText = (ConfigurableTextView) view.findViewById(R.id.version);
		appNameText = (ConfigurableTextView) view.findViewById(R.id.app_name);
		environmentText = (ConfigurableTextView) view.findViewById(R.id.app_environment);
		marketText = (ConfigurableTextView) view.findViewById(R.id.app_market);
		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		presenter.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Filling the texts on resume rather than at creation means they, including the market
		// code from settings, are read again each time the screen returns.
		presenter.populateViews();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		presenter.init();
	}

	@Override
	public ConfigurableTextView getEnvironmentText()
	{
		return environmentText;
	}
}

/*
 * Fills the app info view's four texts: fixed version and environment strings, the application
 * label from the package manager, and the market code from AppSettings. init and pause do nothing,
 * and pressBack defers to BasePresenter.
 */
package com.brarera.iqos.main.fragments.appinfo;

import android.content.Context;

import com.brarera.iqos.helpers.settings.AppSettings;
import com.brarera.iqos.presenter.BasePresenter;

public class AppInfoPresenterImpl extends BasePresenter<AppInfoView> implements AppInfoPresenter
{
	public AppInfoPresenterImpl(AppInfoView view)
	{
		super(view);
	}

	private CharSequence getAppLabel(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager());
	}

	@Override
	public void populateViews()
	{
		Context context = getView().getAppNameText().getContext();
		// The context comes from the app name view; texts are set only when it is present.
		if (context != null)
		{
			getView().getVersionText().setTextSaveStyle("IQOS Connect 3.9.1 STORE (106)");

			getView().getAppNameText().setTextSaveStyle(getAppLabel(context));
			getView().getEnvironmentText().setTextSaveStyle("STORE");
			getView().getMarketText().setTextSaveStyle(AppSettings.getInstance().getMarketCode());
		}
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void init()
	{
	}

	@Override
	public void pressBack()
	{
		super.pressBack();
	}
}

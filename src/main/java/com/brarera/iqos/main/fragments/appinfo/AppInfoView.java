/*
 * Gives the presenter the four text views it fills: version, app name, market and environment.
 */
package com.brarera.iqos.main.fragments.appinfo;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface AppInfoView extends ViewContract
{
	ConfigurableTextView getVersionText();

	ConfigurableTextView getAppNameText();

	ConfigurableTextView getMarketText();

	ConfigurableTextView getEnvironmentText();
}

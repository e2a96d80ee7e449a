/*
 * Actions the app info screen forwards to its presenter during its lifecycle.
 */
package com.brarera.iqos.main.fragments.appinfo;

public interface AppInfoPresenter
{
	void populateViews();

	void pause();

	void init();

	void pressBack();
}

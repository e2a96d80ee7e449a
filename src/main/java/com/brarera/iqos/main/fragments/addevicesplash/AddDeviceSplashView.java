/*
 * Contract giving the splash presenter the views to animate; in the fragment each getter returns
 * null until onCreateView has run.
 */
package com.brarera.iqos.main.fragments.addevicesplash;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarera.iqos.presenter.ViewContract;

public interface AddDeviceSplashView extends ViewContract {

    ImageView getChargerImage();
    ImageView getHolderImage();
    ImageView getShadowImage();
    LinearLayout getWelcomeLayout();
	LinearLayout getButtonsLayout();
	ConstraintLayout getChargerContainer();
	Toolbar getToolbar();

}

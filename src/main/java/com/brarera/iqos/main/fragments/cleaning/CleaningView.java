/*
 * Widgets the cleaning presenter updates: the animation it plays, the title and description texts
 * it restyles, and the progress bar it shows or hides.
 */
package com.brarera.iqos.main.fragments.cleaning;

import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface CleaningView extends ViewContract {

    LottieAnimationView getAnimation();

    ConfigurableTextView getTitleView();

    ProgressBar getProgressBar();

    ConfigurableTextView getDescriptionView();
}

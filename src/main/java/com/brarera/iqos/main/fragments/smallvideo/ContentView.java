/*
 * The four configurable views a content presenter fills: the title, subtitle and description texts
 * plus the play button.
 */
package com.brarera.iqos.main.fragments.smallvideo;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface ContentView extends ViewContract {

    ConfigurableTextView getTitleView();

    ConfigurableTextView getSubtitleView();

    ConfigurableTextView getDescriptionView();

    ConfigurableButton getPlayButton();
}

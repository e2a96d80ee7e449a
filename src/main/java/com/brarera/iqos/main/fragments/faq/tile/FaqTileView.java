/*
 * View contract that gives the tile presenter the icon and description views, with the arguments
 * coming from ViewContract.
 */
package com.brarera.iqos.main.fragments.faq.tile;

import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface FaqTileView extends ViewContract {

  ConfigurableImageView getTitleView();

  ConfigurableTextView getIconDescription();
}

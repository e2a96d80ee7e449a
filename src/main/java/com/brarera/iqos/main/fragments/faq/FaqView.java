/*
 * View contract for the FAQ grid screen that exposes the grid and contact-us views for the
 * presenter to fill, plus a footer request.
 */
package com.brarera.iqos.main.fragments.faq;

import android.support.v7.widget.RecyclerView;

import com.obdefen.support.configurable.views.ConfigurableLinearLayout;
import com.brarera.iqos.presenter.ViewContract;

public interface FaqView extends ViewContract {

  RecyclerView getRecyclerView();

  ConfigurableLinearLayout getContactUsSection();

  /**
   * Adds the health-warning section after the tiles.
   */
  void showFooter();
}

/*
 * View contract that gives the presenter the title and question list views to fill.
 */
package com.brarera.iqos.main.fragments.faq.questions;

import android.widget.ListView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

public interface FaqQuestionsView extends ViewContract {
  ConfigurableTextView getTitle();

  ListView getListView();
}

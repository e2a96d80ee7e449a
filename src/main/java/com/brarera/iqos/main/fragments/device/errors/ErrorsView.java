/*
 * Accessors the presenter uses to reach the error list and its empty-state text view.
 */
package com.brarera.iqos.main.fragments.device.errors;

import android.support.v7.widget.RecyclerView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

interface ErrorsView extends ViewContract {

    RecyclerView getErrorsRecyclerView();

    ConfigurableTextView getEmptyView();
}

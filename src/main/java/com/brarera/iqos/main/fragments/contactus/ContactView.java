/*
 * View contract through which the presenter reaches the RecyclerView that shows the contact list.
 */
package com.brarera.iqos.main.fragments.contactus;

import android.support.v7.widget.RecyclerView;

import com.brarera.iqos.presenter.ViewContract;

public interface ContactView extends ViewContract {

    RecyclerView getRecyclerView();
}

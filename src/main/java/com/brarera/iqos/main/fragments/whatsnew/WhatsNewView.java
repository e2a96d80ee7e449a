/*
 * Lets the presenter reach the fragment's RecyclerView to set its adapter.
 */
package com.brarera.iqos.main.fragments.whatsnew;

import android.support.v7.widget.RecyclerView;

import com.brarera.iqos.presenter.ViewContract;

public interface WhatsNewView extends ViewContract {
    RecyclerView getList();
}

/*
 * View contract exposing the RecyclerView the presenter fills with its adapter.
 */
package com.brarera.iqos.main.fragments.profile.settings;

import android.support.v7.widget.RecyclerView;

import com.brarera.iqos.presenter.ViewContract;

public interface ProfileSettingsView extends ViewContract {
    RecyclerView getRecyclerView();
}

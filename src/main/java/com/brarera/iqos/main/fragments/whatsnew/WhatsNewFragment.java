/*
 * Shows the what's-new list with a done button. The presenter is built in the constructor, so it
 * exists before any view. Views are looked up in onCreateView before loadItems fills the list
 * through getList, and done calls markAsSeen.
 */
package com.brarera.iqos.main.fragments.whatsnew;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.brarera.iqos.main.fragments.NavigationFragment;
import com.brarera.store.PMIAPPM05578.R;

public class WhatsNewFragment extends NavigationFragment implements WhatsNewView {

    private WhatsNewPresenter presenter;
    private RecyclerView list;
    private ConfigurableButton doneButton;

    public WhatsNewFragment() {
        super();

        this.screenName = "WHATS_NEW";

        this.presenter = new WhatsNewPresenterImpl(this);
    }

    private void onDoneClicked(View view) {
        this.presenter.markAsSeen();
    }

    private void setupDoneButton() {
        doneButton.setOnClickListener(view -> onDoneClicked(view));
    }

    @Override
    public RecyclerView getList() {
        return this.list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_whats_new, container, false);

        list = rootView.findViewById(R.id.whats_new_list);
        doneButton = rootView.findViewById(R.id.done_button);

        // Must come after the list lookup, because loadItems sets the adapter on getList().
        this.presenter.loadItems();

        setupDoneButton();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, not just once, so returning to this screen hides navigation
        // again.
        this.setNavigationVisible(false);
    }
}

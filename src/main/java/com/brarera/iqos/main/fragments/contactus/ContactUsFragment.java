/*
 * Shows the contact-us screen as a three-column grid. The presenter is created in the constructor,
 * so it already exists when onCreateView runs. onCreateView inflates the layout and sets up a
 * hidden toolbar whose navigation click releases the presenter. It then asks the presenter to load
 * the contacts, and the presenter reads the RecyclerView back through getRecyclerView.
 */
package com.brarera.iqos.main.fragments.contactus;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class ContactUsFragment extends BaseFragment implements ContactView {

    private RecyclerView recyclerView;

    private ContactPresenter presenter;

    public ContactUsFragment() {
        presenter = new ContactPresenterImpl(this);
        screenName = "CONTACT_US";
        // The same "customerCareContactClick" event that the presenter logs on each tap is also
        // logged here, once per fragment instance.
        AnalyticsTracker.getInstance().logEvent("customerCareContactClick", null);
    }

    private void onCloseClick(final View view) {
        presenter.release();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.contact_us_screen, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.contact_us_rv);
        final FragmentActivity activity = getActivity();
        // Without an activity no layout manager is set, and the RecyclerView will not lay out any
        // rows.
        if (activity != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        }

        setupToolbar();
        setNavigationIcon(R.drawable.back);
        setToolbarVisible(false);
        setToolbarListener(v -> onCloseClick(v));

        // This call must come after recyclerView is assigned, because the presenter sets its
        // adapter on that view.
        presenter.loadContacts();

        return view;
    }
}

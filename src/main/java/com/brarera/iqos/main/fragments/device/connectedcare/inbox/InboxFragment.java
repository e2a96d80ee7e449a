/*
 * Inbox screen fragment: it inflates the list and empty-state views, sets up the toolbar and asks
 * its presenter to load the inbox. It also serves as the InboxView from which the presenter reads
 * those views.
 */
package com.brarera.iqos.main.fragments.device.connectedcare.inbox;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class InboxFragment extends BaseFragment implements InboxView {

    private InboxPresenter presenter;

    private RecyclerView inboxList;
    private ConfigurableTextView emptyView;

    /**
     * The presenter is created with this fragment as its view before any views exist, so it must
     * not read them until onCreateView has run.
     */
    public InboxFragment() {
        screenName = "INBOX";
        this.presenter = new InboxPresenterImpl(this);
    }

    private void onBackClicked(View view) {
        presenter.goBack();
    }

    @Override
    public RecyclerView getInboxList() {
        return inboxList;
    }

    @Override
    public ConfigurableTextView getEmptyView() {
        return emptyView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);

        inboxList = (RecyclerView)rootView.findViewById(R.id.inbox_list_view);
        emptyView = (ConfigurableTextView)rootView.findViewById(R.id.inbox_empty);

        final Bundle args = getArguments();
        // The back icon appears only when the arguments hold CAME_FROM_CARE set to true; no
        // arguments means no back icon.
        final boolean backButton = args == null ? false : args.getBoolean("CAME_FROM_CARE", false);

        setupToolbar();
        if(backButton) {
            setToolbarIcon(R.drawable.back);
            setToolbarHomeVisible(false);
            setNavigationClickListener(view -> InboxFragment.this.onBackClicked(view));
        }

        // Called last because loadInbox reads getInboxList and getEmptyView, which stay null until
        // the findViewById calls above.
        presenter.loadInbox();

        return rootView;
    }

}

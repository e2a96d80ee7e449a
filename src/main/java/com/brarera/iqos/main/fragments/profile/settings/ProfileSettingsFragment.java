/*
 * Shows the profile settings screen as a list inside a scroll container. The constructor creates a
 * presenter bound to this view and sets the screen name. onCreateView inflates the layout, keeps
 * the list and scroll views, then asks the presenter to fill the list. The vertical scroll offset
 * is saved on pause and restored on resume.
 */
package com.brarera.iqos.main.fragments.profile.settings;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class ProfileSettingsFragment extends BaseFragment implements ProfileSettingsView {
    private ProfileSettingsPresenter presenter;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private int scrollPosition;

    public ProfileSettingsFragment() {
        presenter = new ProfileSettingsPresenterImpl(this);
        screenName = "PROFILE_SETTINGS";
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_settings, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.settings_content);
        scrollView = (NestedScrollView)view.findViewById(R.id.nested_scroll_view);
        // Must come after the findViewById calls, because the presenter sets its adapter through
        // getRecyclerView() within this call.
        presenter.loadSettings();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollPosition = scrollView.getScrollY();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the view's queue so the scroll runs after pending layout work rather than
        // inside onResume.
        scrollView.post(() -> scrollView.scrollTo(0, scrollPosition));
    }
}

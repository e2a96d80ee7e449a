/*
 * Shows terms the user has already accepted, read-only. The shared terms presenter fetches the
 * accepted texts from the server and renders them into this layout's web view and title. There is
 * no agree button or own toolbar, and the back navigation icon closes the screen through the
 * presenter.
 */
package com.brarera.iqos.main.fragments.terms;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class AcceptedTermsFragment extends BaseFragment implements TermsView {

    private WebView webView;

    private ConfigurableTextView titleView;

    /**
     * Built with the fragment before any view exists, so the presenter must not read the views
     * until onViewCreated has looked them up.
     */
    TermsPresenter presenter = new TermsPresenterImpl(this);

    @Override
    public View getRootView() {
        return getToolbar();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public ConfigurableTextView getTitleView() {
        return titleView;
    }

    /**
     * Returns null, so getRootView is null too; the presenter reads the toolbar and agree button
     * only when the view is a TermsFragment.
     */
    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public ConfigurableButton getAgreeButton() {
        return null;
    }

    public AcceptedTermsFragment() {
        screenName = "ACCEPTED_TERMS&COND";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.accepted_terms_and_conditions, container, false);
    }

    private void onCloseClicked(View button) {
        presenter.onCloseClicked();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.terms_text);
        titleView = (ConfigurableTextView) view.findViewById(R.id.terms_and_condition_title);
        // Must follow the lookups above, since initialize sets the web view background and, for
        // this fragment, starts loading the accepted terms.
        presenter.initialize(getArguments());
        setNavigationIcon(R.drawable.back);
        setBottomNavigationVisible(false);
        setNavigationClickListener(this::onCloseClicked);
    }
}

/*
 * Shows the current terms for acceptance. onViewCreated looks up the layout's web view, title,
 * agree button, toolbar and close button and exposes them to the shared terms presenter, which
 * renders the text and handles taps. onResume and onPause are forwarded so the presenter can lock
 * or unlock navigation and set the toolbar's visibility for the active flow.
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

public class TermsFragment extends BaseFragment implements TermsView {

    private WebView webView;

    private ConfigurableTextView titleView;

    private ConfigurableButton agreeButton;

    private Toolbar toolbar;

    /**
     * Created with the fragment; the view getters return null until onViewCreated runs.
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

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public ConfigurableButton getAgreeButton() {
        return agreeButton;
    }

    public TermsFragment() {
        screenName = "TERMS&COND";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.terms_and_conditions, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    private void onCloseClicked(View button) {
        presenter.onCloseClicked();
    }

    private void onAgreeClicked(View button) {
        presenter.onAgreeClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be found before initialize, which hides the button until the terms page becomes
        // visible.
        agreeButton = (ConfigurableButton) view.findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(this::onAgreeClicked);
        webView = (WebView) view.findViewById(R.id.terms_text);
        titleView = (ConfigurableTextView) view.findViewById(R.id.terms_and_condition_title);
        presenter.initialize(getArguments());
        // Assigned after initialize, which does not read the toolbar; onResume runs later and sets
        // its visibility.
        toolbar = (Toolbar) view.findViewById(R.id.terms_toolbar);
        view.findViewById(R.id.close_button).setOnClickListener(this::onCloseClicked);
        setBottomNavigationVisible(false);
        // The screen uses its own toolbar and close button, so the shared toolbar and bottom
        // navigation are hidden.
        setToolbarVisible(false);
    }
}

package com.brarera.iqos.main.fragments.terms;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

/**
 * What the presenter needs from a terms screen. The toolbar and agree button may be null on
 * screens that lack them.
 */
interface TermsView extends ViewContract {

    WebView getWebView();

    ConfigurableTextView getTitleView();

    Toolbar getToolbar();

    ConfigurableButton getAgreeButton();
}

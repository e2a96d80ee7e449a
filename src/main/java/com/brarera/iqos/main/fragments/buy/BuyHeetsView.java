/*
 * Contract through which the shop presenter reaches the fragment, combining ViewContract and
 * BrowserHost and redeclaring getWebView.
 */
package com.brarera.iqos.main.fragments.buy;

import android.webkit.WebView;

import com.brarera.iqos.main.fragments.browser.BrowserHost;
import com.brarera.iqos.presenter.ViewContract;

public interface BuyHeetsView extends ViewContract, BrowserHost {
    @Override
    WebView getWebView();
}

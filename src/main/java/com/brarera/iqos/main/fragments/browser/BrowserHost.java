/*
 * What the browser client and the controller need from the screen: its WebView and its progress
 * bar.
 */
package com.brarera.iqos.main.fragments.browser;

import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brarera.iqos.presenter.ViewContract;

public interface BrowserHost extends ViewContract {
    WebView getWebView();

    ProgressBar getProgressBar();
}

/*
 * Shows a WebView shop page whose loading is driven by the presenter. The constructor sets the
 * screen name, logs a "shopClick" event and creates the presenter. onCreateView inflates the
 * layout, binds the WebView and progress bar, then calls presenter.start, which reads them back
 * through the BuyHeetsView getters. Pause and resume are forwarded to the presenter, and when the
 * host is a GlobalActivity its back action is routed to presenter.goBack.
 */
package com.brarera.iqos.main.fragments.buy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class BuyHeetsFragment extends BaseFragment implements BuyHeetsView {

    private WebView webView;

    private ProgressBar progressBar;

    private BuyHeetsPresenter presenter;

    public BuyHeetsFragment() {
        screenName = "BUY_HEETS";
        // The event is logged on every construction, before any view exists.
        AnalyticsTracker.getInstance().logEvent("shopClick", null);

        presenter = new BuyHeetsPresenterImpl(this);
    }

    private void goBack() {
        presenter.goBack();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_heets, container, false);

        webView = (WebView) view.findViewById(R.id.web_view);
        progressBar = (ProgressBar) view.findViewById(R.id.web_view_progress_bar);

        // start must run after both fields are bound, because the presenter fetches them through
        // getWebView and getProgressBar.
        presenter.start();

        FragmentActivity activity = getActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).setBackAction((Runnable) this::goBack);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.resume();
    }
}

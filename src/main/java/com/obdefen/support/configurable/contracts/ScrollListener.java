/*
 * Callback for scroll changes of a ConfigurableScrollView, giving the new left and top offsets
 * followed by the previous ones.
 */
package com.obdefen.support.configurable.contracts;

import com.obdefen.support.configurable.views.ConfigurableScrollView;

public interface ScrollListener {
    void onScrollChanged(ConfigurableScrollView scrollView, int l, int t, int oldl, int oldt);
}

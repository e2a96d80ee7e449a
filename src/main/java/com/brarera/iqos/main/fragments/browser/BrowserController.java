/*
 * Operations the browser screen calls on its controller to open, load and release pages.
 */
package com.brarera.iqos.main.fragments.browser;

import android.os.Bundle;

public interface BrowserController {
    void loadPage(String url, String title, boolean backVisible, boolean ssoLink, String pageType);
    void clearCallback();
    void openLink(String url, Bundle args);
}

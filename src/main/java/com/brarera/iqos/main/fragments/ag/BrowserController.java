package com.brarera.iqos.main.fragments.ag;

import android.os.Bundle;

public interface BrowserController {
    void loadPage(String url, String title, boolean backVisible, boolean ssoLink, String pageType);
    void clearCallback();
    void openLink(String url, Bundle args);
}

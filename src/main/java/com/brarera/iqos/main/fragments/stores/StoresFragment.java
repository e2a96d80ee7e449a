/*
 * A BrowserFragment preset for stores. On creation it reads the page address from ConfigManager
 * under the STORES_URLS key, sets the title to STORES and sets back visibility to false.
 */
package com.brarera.iqos.main.fragments.stores;

import android.os.Bundle;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.main.fragments.browser.BrowserFragment;

public class StoresFragment extends BrowserFragment {
    public StoresFragment() {
        screenName = "STORES";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUrl(ConfigManager.getInstance().getStoreUrl("STORES_URLS"));
        setTitle("STORES");
        setBackVisible(false);
    }
}

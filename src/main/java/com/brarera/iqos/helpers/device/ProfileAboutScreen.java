/*
 * Checks the PROFILE_ABOUT popup section and reports its unexpected, missing and mismatched keys
 * through the Screen interface. Unlike the other screens, it builds no schema map. Instead, it
 * passes the whole section to ListWidgetFactory.build and keeps the PathRules that call returns.
 */
package com.brarera.iqos.helpers.device;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ListWidgetFactory;

import java.util.List;
import java.util.Map;

public class ProfileAboutScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("PROFILE_ABOUT");
    private PathRules screen;

    public ProfileAboutScreen() {
        if (config == null) {
            return;
        }

        // The whole section is handed to the list widget factory, so the rules come from that
        // factory instead of from DeepMatcher.
        screen = new ListWidgetFactory().build(config);
    }

    @Override
    public List<String> getUnexpectedKeys() {
    	// Null screen when the section is absent, so isLoaded() must be checked first.
    	return screen.getUnexpectedKeys();
    }

    @Override
    public List<String> getMissingKeys() {
    	return screen.getMissingKeys();
    }

    @Override
    public List<String> getMismatchedKeys() {
    	return screen.getMismatchedKeys();
    }

    @Override
    public String getScreenName() {
        return "PROFILE_ABOUT";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}

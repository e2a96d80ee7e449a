/*
 * Checks the TERMS&COND popup section and reports the outcome through the Screen interface. The
 * schema has a TOP_HEADER group, a map-typed POPUPS entry and several widgets. The section is read
 * from the ConfigManager singleton at construction. Only a present section is diffed, and the
 * resulting PathRules backs the three key getters.
 */
package com.brarera.iqos.helpers.pin;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ButtonFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TermsConditionsScreen implements Screen {
    /**
     * The section key contains an ampersand, and getScreenName returns the identical string.
     */
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("TERMS&COND");
    private PathRules screen;

    public TermsConditionsScreen() {
        if (config == null) {
            // No section means screen stays null, so isLoaded() must gate the getters.
            return;
        }

        Map<String, Object> schema = new HashMap<>();
        // topHeaderSchema is stored in schema while it is still empty. The two entries added
        // further down still reach the comparison because the same map object is shared.
        Map<String, Object> topHeaderSchema = new HashMap<>();
        schema.put("TOP_HEADER", topHeaderSchema);
        // POPUPS is typed only as a map, without named inner keys.
        schema.put("POPUPS", Map.class);
        schema.put("BOTTOM_BACKGROUND", new ImageWidgetFactory());
        schema.put("BACKGROUND", new ImageWidgetFactory());
        schema.put("TITLE", new TextWidgetFactory());
        schema.put("DESCRIPTION", new TextWidgetFactory());
        schema.put("CHECKBOX", new ImageWidgetFactory());
        schema.put("CHECKBOX_TEXT", new TextWidgetFactory());
        schema.put("AGREE_BUTTON", new ButtonFactory());
        topHeaderSchema.put("BACK_BUTTON", new ImageWidgetFactory());
        topHeaderSchema.put("CLOSE_BUTTON", new ImageWidgetFactory());

        screen = DeepMatcher.diff(config, schema);
    }

    @Override
    public List<String> getUnexpectedKeys() {
    	// Valid only after a successful load.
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
        return "TERMS&COND";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}

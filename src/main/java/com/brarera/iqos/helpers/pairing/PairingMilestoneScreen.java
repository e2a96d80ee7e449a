/*
 * Checks the PAIRING_MILESTONE popup section against a flat schema of six widget keys and reports
 * the outcome through the Screen interface. The section is fetched from the ConfigManager
 * singleton when the object is created. A present section is diffed by DeepMatcher, and the stored
 * PathRules is what the three key getters return.
 */
package com.brarera.iqos.helpers.pairing;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ButtonFactory;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PairingMilestoneScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("PAIRING_MILESTONE");
    private PathRules screen;

    public PairingMilestoneScreen() {
        // With no section, screen is never assigned; isLoaded() reports false and the getters must
        // not be called.
        if (config == null) {
            return;
        }

        // A flat schema: every key sits at the top level of the section and maps to a widget
        // factory, with no nested groups.
        Map<String, Object> schema = new HashMap<>();
        schema.put("HW", new HardwareModeWidgetFactory());
        schema.put("BACKGROUND", new ImageWidgetFactory());
        schema.put("UPPER_TEXT", new TextWidgetFactory());
        schema.put("TITLE_TEXT", new TextWidgetFactory());
        schema.put("DESCRIPTION_TEXT", new TextWidgetFactory());
        schema.put("BOTTOM_BUTTON", new ButtonFactory());

        screen = DeepMatcher.diff(config, schema);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        // Needs screen to be set, which happens only on a loaded section.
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
        return "PAIRING_MILESTONE";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}

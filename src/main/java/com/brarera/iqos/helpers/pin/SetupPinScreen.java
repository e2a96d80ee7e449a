/*
 * Checks the SETUP_PIN_SCREEN popup section and reports the outcome through the Screen interface.
 * Its schema holds images, two title texts, two map-typed entries and a number pad. The section
 * comes from the ConfigManager singleton when the object is created. A present section is diffed
 * by DeepMatcher, and the stored PathRules backs the three key getters.
 */
package com.brarera.iqos.helpers.pin;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.NumberPadWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetupPinScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("SETUP_PIN_SCREEN");
    private PathRules screen;

    public SetupPinScreen() {
        // Skipping the diff here leaves screen null, which isLoaded() exposes.
        if (config == null) {
            return;
        }

        Map<String, Object> schema = new HashMap<>();
        schema.put("BACKGROUND", new ImageWidgetFactory());
        schema.put("BACK_BUTTON", new ImageWidgetFactory());
        schema.put("TITLE_IMAGE", new ImageWidgetFactory());
        // POPUPS and DOTS are both declared only as Map.class, so their inner keys are not named
        // here.
        schema.put("POPUPS", Map.class);
        schema.put("DOTS", Map.class);
        // The setup and confirm titles are separate keys, so each is compared on its own.
        schema.put("SETUP_TITLE_TEXT", new TextWidgetFactory());
        schema.put("CONFIRM_TITLE_TEXT", new TextWidgetFactory());
        schema.put("KEYBOARD_LAYOUT", new NumberPadWidgetFactory());

        screen = DeepMatcher.diff(config, schema);
    }

    @Override
    public List<String> getUnexpectedKeys() {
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
        return "SETUP_PIN_SCREEN";
    }
    
    @Override
    public boolean isLoaded() {;
        // True exactly when the section was found and screen was therefore assigned.
        return config != null;
    }
}

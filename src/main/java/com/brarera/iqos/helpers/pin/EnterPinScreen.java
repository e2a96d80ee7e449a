/*
 * Checks the ENTER_PIN_SCREEN popup section against a schema of images, texts, a dots entry and a
 * number pad, and reports the outcome through the Screen interface. The section is read from the
 * ConfigManager singleton at construction. Only a present section is diffed, and its PathRules
 * serves the three key getters.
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

public class EnterPinScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("ENTER_PIN_SCREEN");
    private PathRules screen;

    public EnterPinScreen() {
        // An absent section leaves screen null; callers use isLoaded() to avoid the getters in
        // that case.
        if (config == null) {
            return;
        }
        
        // Unlike the device and pairing screens, this schema has no HW entry.
        Map<String, Object> schema = new HashMap<>();
        schema.put("BACKGROUND", new ImageWidgetFactory());
        schema.put("BACK_BUTTON", new ImageWidgetFactory());
        schema.put("TOUCH_ID_MESSAGE", new TextWidgetFactory());
        // DOTS is given as the Map class rather than a factory or nested schema, so this schema
        // names none of its inner keys.
        schema.put("DOTS", Map.class);
        schema.put("TITLE_IMAGE", new ImageWidgetFactory());
        schema.put("TITLE_TEXT", new TextWidgetFactory());
        // The keyboard layout has its own number pad factory rather than an image or text factory.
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
        return "ENTER_PIN_SCREEN";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}

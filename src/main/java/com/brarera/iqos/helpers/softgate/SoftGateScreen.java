/*
 * Checks the SOFT_GATE popup section against a seven-key schema and reports the outcome through
 * the Screen interface. The section comes from the ConfigManager singleton at construction. When
 * it is present, DeepMatcher compares it with the schema, and the stored PathRules answers the
 * three key getters.
 */
package com.brarera.iqos.helpers.softgate;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoftGateScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("SOFT_GATE");
    private PathRules screen;

    public SoftGateScreen() {
        // No section leaves screen null, so callers check isLoaded() before the getters.
        if (config == null) {
            return;
        }
        
        Map<String, Object> schema = new HashMap<>();
        schema.put("BACKGROUND", new ImageWidgetFactory());
        schema.put("TITLE_IMAGE", new ImageWidgetFactory());
        // All three texts and both buttons are declared as Map.class rather than widget factories,
        // so only the two images are described in widget terms.
        schema.put("TITLE_TEXT", Map.class);
        schema.put("DESCRIPTION_TEXT", Map.class);
        schema.put("BOTTOM_TEXT", Map.class);
        schema.put("CONFIRM_BUTTON", Map.class);
        schema.put("DECLINE_BUTTON", Map.class);
        
        // Computed once here; the getters return this result without recomputing it.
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
        return "SOFT_GATE";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}

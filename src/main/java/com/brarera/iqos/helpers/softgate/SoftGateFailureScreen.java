/*
 * Checks the SOFT_GATE_FAILURE popup section against a five-key schema and reports the outcome
 * through the Screen interface. The section is fetched from the ConfigManager singleton when the
 * object is created. A present section is diffed by DeepMatcher, and the stored PathRules is
 * returned by the three key getters.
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

public class SoftGateFailureScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("SOFT_GATE_FAILURE");
    private PathRules screen;

    public SoftGateFailureScreen() {
        // A missing section leaves screen null; isLoaded() signals this.
        if (config == null) {
            return;
        }

        Map<String, Object> schema = new HashMap<>();
        schema.put("BACKGROUND", new ImageWidgetFactory());
        // Only BACKGROUND and TITLE_IMAGE use a widget factory. The back button and both texts are
        // declared as Map.class, so their inner keys are not named here.
        schema.put("BACK_BUTTON", Map.class);
        schema.put("TITLE_IMAGE", new ImageWidgetFactory());
        schema.put("TITLE_TEXT", Map.class);
        schema.put("DESCRIPTION_TEXT", Map.class);

        screen = DeepMatcher.diff(config, schema);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        // Depends on screen, which is assigned only for a loaded section.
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
        return "SOFT_GATE_FAILURE";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}

/*
 * Checks the PROFILE_INTERESTS popup section and reports the outcome through the Screen interface.
 * The schema contains ordinary widgets plus an INTEREST_VIEW block whose fields are described by
 * Java types. The section comes from the ConfigManager singleton at construction. If it is
 * present, the constructor builds the schema and keeps DeepMatcher's PathRules result for the
 * three key getters.
 */
package com.brarera.iqos.helpers.device;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ButtonFactory;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileInterestsScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("PROFILE_INTERESTS");
    private PathRules screen;

    public ProfileInterestsScreen() {
        if (config == null) {
            // No section means no schema and a null screen; isLoaded() is the guard for the
            // getters.
            return;
        }

        Map<String, Object> schema = new HashMap<>();
        schema.put("HW", new HardwareModeWidgetFactory());
        schema.put("NAVIGATION_TITLE", new TextWidgetFactory());
        schema.put("ERROR_TEXT", new TextWidgetFactory());
        schema.put("BACKGROUND", new ImageWidgetFactory());
        schema.put("BACK_IMAGE", new ImageWidgetFactory());
        schema.put("TEXT_1", new TextWidgetFactory());
        schema.put("TEXT_2", new TextWidgetFactory());
        // INTEREST_VIEW entries map to Class objects instead of widget factories, so each field is
        // described by its value type rather than by a widget layout.
        Map<String, Object> interestViewSchema = new HashMap<>();
        interestViewSchema.put("min_count", Double.class);
        interestViewSchema.put("max_count", Double.class);
        // A one-element immutable list holding Map.class, a shape distinct from the plain
        // Map.class used for single-map keys on other screens; ITEMS on the settings screen uses
        // the same form.
        interestViewSchema.put("ITEMS", Collections.singletonList(Map.class));
        interestViewSchema.put("style", String.class);
        interestViewSchema.put("active_style", String.class);
        interestViewSchema.put("color", String.class);
        interestViewSchema.put("border_color", String.class);
        // Attached after all seven fields are filled, so the nested map is complete when stored.
        schema.put("INTEREST_VIEW", interestViewSchema);
        schema.put("SAVE_BUTTON", new ButtonFactory());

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
        return "PROFILE_INTERESTS";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}

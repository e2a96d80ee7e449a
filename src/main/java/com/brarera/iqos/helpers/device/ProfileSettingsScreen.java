/*
 * Checks the PROFILE_SETTINGS popup section and reports the outcome through the Screen interface.
 * The schema has top-level images, a TOP_HEADER group and an ITEMS list entry. The section is
 * fetched from the ConfigManager singleton when the object is created. Only a present section is
 * diffed, and the resulting PathRules backs the three key getters.
 */
package com.brarera.iqos.helpers.device;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileSettingsScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("PROFILE_SETTINGS");
    private PathRules screen;

    public ProfileSettingsScreen() {
        // Returning early leaves screen null, which isLoaded() reflects.
        if (config == null) {
            return;
        }

        Map<String, Object> schema = new HashMap<>();
        schema.put("HW", new HardwareModeWidgetFactory());
        schema.put("BACKGROUND", new ImageWidgetFactory());
        schema.put("SEPARATOR", new ImageWidgetFactory());
        // This TOP_HEADER holds only a back button and a title, far fewer keys than the device
        // detail header.
        Map<String, Object> topHeaderSchema = new HashMap<>();
        topHeaderSchema.put("BACK_BUTTON", new ImageWidgetFactory());
        topHeaderSchema.put("TITLE", new TextWidgetFactory());
        schema.put("TOP_HEADER", topHeaderSchema);
        // Uses the same singleton-list-of-Map.class form as ITEMS on the interests screen;
        // Collections.singletonList returns an immutable list, so this entry cannot be extended in
        // place.
        schema.put("ITEMS", Collections.singletonList(Map.class));

        screen = DeepMatcher.diff(config, schema);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        // Requires a loaded section, since screen is set only then.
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
        return "PROFILE_SETTINGS";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}

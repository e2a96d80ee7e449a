/*
 * Validates the STORE_LOCATOR popup section against one spec tree that mixes widget factories,
 * plain classes for raw values such as the default coordinates, and nested maps for the search and
 * filter controls. A field initializer reads the section. The constructor builds the tree and
 * calls DeepMatcher.diff once over all of it, and the getters relay the resulting PathRules.
 */
package com.brarera.iqos.helpers.config.screen.storelocator;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ButtonFactory;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreLocatorScreen implements Screen {
    private Map<String, Object> settings = ConfigManager.getInstance()
            .getPopupSection("STORE_LOCATOR");
    private PathRules layout;

    public StoreLocatorScreen() {
        // Without a section, layout is never assigned, so the key getters require isLoaded() to be
        // true.
        if (settings == null) return;

        var spec = new HashMap<String, Object>();
        spec.put("HW", new HardwareModeWidgetFactory());

        spec.put("BACKGROUND", new ImageWidgetFactory());
        // CLOSE_BUTTON is checked as an image, so it needs one of image, color or GRADIENT, unlike
        // the ButtonFactory entries, which add no keys of their own.
        spec.put("CLOSE_BUTTON", new ImageWidgetFactory());
        // MAP_PINS and STORE_LIST are given as Map.class rather than a nested spec, so no keys
        // inside them are listed.
        spec.put("MAP_PINS", Map.class);
        spec.put("SEARCH_AREA_BUTTON", new ButtonFactory());
        spec.put("default_latitude", Double.class);
        spec.put("default_longitude", Double.class);

        var searchControl = new HashMap<String, Object>();
        // Nested maps go into spec before they are filled; spec holds these same objects, so their
        // later entries are present when diff runs at the end. FILTER_CONTROL sits at the top
        // level of spec beside SEARCH_CONTROL, not inside it.
        spec.put("SEARCH_CONTROL", searchControl);
            var filterControl = new HashMap<String, Object>();
            spec.put("FILTER_CONTROL", filterControl);
        spec.put("STORE_LIST", Map.class);

        searchControl.put("BACKGROUND", new ImageWidgetFactory());
        // max_items_number and max_distance are specified as String, not Double like the default
        // coordinates.
        searchControl.put("max_items_number", String.class);
        searchControl.put("max_distance", String.class);
        searchControl.put("SEARCH_BUTTON", new ImageWidgetFactory());
        searchControl.put("CURRENT_LOCATION_BUTTON", new ImageWidgetFactory());
        searchControl.put("SEARCH_INPUT", Map.class);
        filterControl.put("BACKGROUND", new ImageWidgetFactory());
        filterControl.put("style", String.class);
        filterControl.put("active_style", String.class);

        layout = DeepMatcher.diff(settings, spec);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        return layout.getUnexpectedKeys();
    }

    @Override
    public List<String> getMissingKeys() {
        return layout.getMissingKeys();
    }

    @Override
    public List<String> getMismatchedKeys() {
        return layout.getMismatchedKeys();
    }

    @Override
    public String getScreenName() {
        return "STORE_LOCATOR";
    }

    @Override
    public boolean isLoaded() {
        return settings != null;
    }
}

/*
 * Checks the configuration section named by key, fetched as a popup section, against an expected
 * shape for an FAQ list screen. The difference is recorded through DeepMatcher.diff and reported
 * through the Screen interface. When the section is missing, the constructor returns early and
 * content stays null. Callers therefore need isLoaded() before the key-list getters, which would
 * otherwise throw NullPointerException.
 */
package com.brarera.iqos.helpers.faq;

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

public class FaqListContent implements Screen {

    private final String key;

    private Map<String, Object> settings;

    private PathRules content;


    public FaqListContent(String key) {
        this.key = key;
        settings = ConfigManager.getInstance().getPopupSection(key);
        if (settings == null) {
            return;
        }

        // The expected shape mixes widget factory instances, a nested map for LIST and a
        // one-element list of Map.class for ITEMS; how each kind is matched is decided by
        // DeepMatcher.diff.
        Map<String, Object> map = new HashMap<>();
        map.put("HW", new HardwareModeWidgetFactory());
        map.put("BACKGROUND", new ImageWidgetFactory());
        map.put("BACK_BUTTON", new ImageWidgetFactory());
        map.put("NAVIGATION_TITLE", new TextWidgetFactory());
        Map listMap = new HashMap<>();
        map.put("LIST", listMap);
        // listMap is filled after being put into map; this works because map holds that same
        // instance rather than a copy.
        listMap.put("ITEMS", Collections.singletonList(Map.class));
        content = DeepMatcher.diff(settings, map);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        return content.getUnexpectedKeys();
    }

    @Override
    public List<String> getMissingKeys() {
        return content.getMissingKeys();
    }

    @Override
    public List<String> getMismatchedKeys() {
        return content.getMismatchedKeys();
    }

    @Override
    public String getScreenName() {
        return key;
    }

    @Override
    public boolean isLoaded() {
        return settings != null;
    }
}

/*
 * Checks the HOME popup section of the config against a spec that mixes plain types, widget
 * factories and typed lists, and exposes the resulting differences through Screen. Loading and
 * comparison both happen during construction.
 */
package com.brarera.iqos.helpers.screen.content;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ButtonFactory;
import com.brarera.iqos.helpers.config.screen.widget.DiscoverWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.NotificationsWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.SliderWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeScreen implements Screen {
    private Map<String, Object> screenContent = ConfigManager.getInstance().getPopupSection("HOME");
    private PathRules rules;

    public HomeScreen() {
        // rules stays null when there is no section, so isLoaded() must be true before the getters
        // are used.
        if (screenContent == null) return;
        final Map<String, Object> screenSpec = new HashMap<>();
        // Class specs are instanceof tests, so the value must be a Double, and an Integer for
        // converted_percent or DAYS_TO_LOAD is reported mismatched. Key names match exactly,
        // including this lower-case one.
        screenSpec.put("converted_percent", Double.class);
        screenSpec.put("HW", new HardwareModeWidgetFactory());
        screenSpec.put("DAYS_TO_LOAD", Double.class);
        screenSpec.put("BACKGROUND", new ImageWidgetFactory());
        screenSpec.put("LOGO", new ImageWidgetFactory());
        screenSpec.put("NAME_TITLE", new TextWidgetFactory());
        screenSpec.put("MESSAGE_TITLE", new TextWidgetFactory());
        screenSpec.put("MANAGE_MY_PROGRESS_BUTTON", new ButtonFactory());
        screenSpec.put("DASHBOARD_BUTTON", new ButtonFactory());
        screenSpec.put("SHADOW_IMAGE", new ImageWidgetFactory());
        screenSpec.put("PROGRESS_BAR", new SliderWidgetFactory());
        screenSpec.put("NAVIGATION", new DiscoverWidgetFactory());
        screenSpec.put("DATE_CONFIGURATION", new TextWidgetFactory());
        // A one-element list spec means every item of ITEMS must be a Map. The contents of the
        // items are not checked, and an empty list passes.
        screenSpec.put("ITEMS", Collections.singletonList(Map.class));
        screenSpec.put("NOTIFICATIONS", new NotificationsWidgetFactory());
        // Same rule as ITEMS: every element of NOTIFICATION_DATA must be a Map.
        screenSpec.put("NOTIFICATION_DATA", Collections.singletonList(Map.class));
        // Keys in HOME other than these sixteen are reported unexpected.
        rules = DeepMatcher.diff(screenContent, screenSpec);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        return rules.getUnexpectedKeys();
    }

    @Override
    public List<String> getMissingKeys() {
        return rules.getMissingKeys();
    }

    @Override
    public List<String> getMismatchedKeys() {
        return rules.getMismatchedKeys();
    }

    @Override
    public String getScreenName() {
        return "HOME";
    }
    @Override
    public boolean isLoaded() {
        return screenContent != null;
    }
}

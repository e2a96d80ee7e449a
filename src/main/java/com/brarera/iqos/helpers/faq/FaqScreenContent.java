package com.brarera.iqos.helpers.faq;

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

/**
 * Checks the fixed "FAQ" popup section against the expected shape of the main FAQ screen and
 * reports the difference through the Screen interface. The field initializer fetches the section
 * before the constructor body runs, so the lookup happens on each construction. If the section is
 * absent, content stays null and the key-list getters would throw NullPointerException, so
 * isLoaded() must be checked first.
 */
public class FaqScreenContent implements Screen {

    private Map<String, Object> faqSection = ConfigManager.getInstance().getPopupSection("FAQ");

    private PathRules content;

    public FaqScreenContent() {
        if (faqSection == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("HW", new HardwareModeWidgetFactory());
        map.put("BACKGROUND", new ImageWidgetFactory());
        map.put("NAVIGATION_TITLE", new TextWidgetFactory());
        map.put("BACK_BUTTON", new ImageWidgetFactory());
        map.put("DESCRIPTION", new TextWidgetFactory());
        map.put("CONTACT_BUTTON", new ButtonFactory());
        // CATEGORIES_LIST is expected as a list, described by a one-element list of Map.class, and
        // is handed to DeepMatcher.diff like the widget entries.
        map.put("CATEGORIES_LIST", Collections.singletonList(Map.class));
        content = DeepMatcher.diff(faqSection, map);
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
        return "FAQ";
    }

    @Override
    public boolean isLoaded() {
        return faqSection != null;
    }
}

/*
 * Checks the popup section named by key against the expected shape of an FAQ video-list screen,
 * using DeepMatcher.diff, and reports unexpected, missing and mismatched keys through the Screen
 * interface. The expected shape has widget factories at the top level, two nested maps
 * (WATCH_VIDEO and QUESTIONS_LIST) and plain String.class entries for literal keys. A missing
 * section leaves content null, so isLoaded() must be checked before the key-list getters.
 */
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

public class FaqVideoListContent implements Screen {

    private final String key;

    private Map<String, Object> settings;

    private PathRules content;


    public FaqVideoListContent(String key) {
        this.key = key;
        settings = ConfigManager.getInstance().getPopupSection(key);
        if (settings == null) {
            return;
        }

        Map <String, Object> map = new HashMap<>();
        map.put("HW", new HardwareModeWidgetFactory());
        map.put("NAVIGATION_TITLE", new TextWidgetFactory());
        map.put("BACKGROUND", new ImageWidgetFactory());
        map.put("BACK_BUTTON", new ImageWidgetFactory());
        map.put("VIDEO_TITLE", new TextWidgetFactory());
        map.put("TITLE", new TextWidgetFactory());
        map.put("DESCRIPTION", new TextWidgetFactory());
        map.put("LANGUAGE_TITLE", new TextWidgetFactory());
        map.put("SCHEDULE_TITLE", new TextWidgetFactory());
        map.put("CONTACT_BUTTON", new ButtonFactory());
        // String.class marks an entry expected to hold a plain value rather than a widget; the
        // same marker is used for "image" and "style" in the nested maps below.
        map.put("question_sub_category_1", String.class);

        // The nested maps are put into map before they are filled; this works because map holds
        // these same instances, so the later puts are visible to DeepMatcher.diff.
        Map <String, Object> watchVideoMap = new HashMap<>();
        map.put("WATCH_VIDEO", watchVideoMap);
        watchVideoMap.put("image", String.class);
        watchVideoMap.put("WATCH_VIDEO_BUTTON", new ImageWidgetFactory());

        Map <String, Object> questionsListMap = new HashMap<>();
        map.put("QUESTIONS_LIST", questionsListMap);
        questionsListMap.put("style", String.class);
        questionsListMap.put("RIGHT_IMAGE", new ImageWidgetFactory());
        questionsListMap.put("SEPARATOR", new ImageWidgetFactory());
        // ITEMS inside QUESTIONS_LIST is described as a list of maps by a one-element list of
        // Map.class, the same pattern FaqListContent uses for its LIST entry.
        questionsListMap.put("ITEMS", Collections.singletonList(Map.class));

        // Runs only after the whole expected tree is built, so the nested entries added above take
        // part in the comparison.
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

/*
 * Checks the RRP_DETAIL popup section against a nested spec. Plain maps in the spec make
 * DeepMatcher recurse, so their sub-keys are reported with the parent path. All of this runs in
 * the constructor, and isLoaded tells whether the section existed.
 */
package com.brarera.iqos.helpers.screen.content;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RrpDetailScreen implements Screen {
    private Map<String, Object> screenContent = ConfigManager.getInstance().getPopupSection("RRP_DETAIL");
    private PathRules rules;

    public RrpDetailScreen() {
        if (screenContent == null) return;
        final Map<String, Object> screenSpec = new HashMap<>();
        screenSpec.put("HW", new HardwareModeWidgetFactory());
        screenSpec.put("BACKGROUND", new ImageWidgetFactory());
        final Map<String, Object> topHeader = new HashMap<>();
        // The map is added before it is filled; this works because the spec holds the reference
        // and the diff runs only after every entry is in.
        screenSpec.put("TOP_HEADER", topHeader);
        screenSpec.put("WATCH_VIDEO_BUTTON", new ImageWidgetFactory());
        // BODY is only tested to be a Map; its contents are not compared.
        screenSpec.put("BODY", Map.class);
        final Map<String, Object> body = new HashMap<>();
        screenSpec.put("RELATED_CONTENT", body);
        topHeader.put("BACK_BUTTON", new ImageWidgetFactory());
        topHeader.put("TITLE", new TextWidgetFactory());
        topHeader.put("BACKGROUND", new ImageWidgetFactory());
        body.put("TITLE", new TextWidgetFactory());
        body.put("WATCH_VIDEO_BUTTON", new ImageWidgetFactory());
        body.put("BACKGROUND", new ImageWidgetFactory());
        final Map<String, Object> item = new HashMap<>();
        // LEFT and RIGHT share one spec map, which the diff only reads. A missing TITLE under LEFT
        // is reported as "RELATED_CONTENT->LEFT->TITLE".
        body.put("LEFT", item);
        body.put("RIGHT", item);
        item.put("TITLE", new TextWidgetFactory());
        item.put("SUBTITLE", new TextWidgetFactory());
        // If a nested section such as TOP_HEADER is absent, only "TOP_HEADER" is reported missing
        // and its inner keys are not visited.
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
        return "RRP_DETAIL";
    }
    @Override
    public boolean isLoaded() {
        return screenContent != null;
    }
}

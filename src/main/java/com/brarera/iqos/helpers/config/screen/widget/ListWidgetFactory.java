/*
 * Describes a list screen: hardware mode, background, back button and title widgets, plus a LIST
 * map whose ITEMS entry is a one-element list of Map.class. The whole spec is diffed against
 * settings in one DeepMatcher call under the caller's prefix.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ListWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var spec = new HashMap<String, Object>();

        spec.put("HW", new HardwareModeWidgetFactory());
        spec.put("BACKGROUND", new ImageWidgetFactory());
        spec.put("BACK_BUTTON", new ImageWidgetFactory());
        spec.put("NAVIGATION_TITLE", new TextWidgetFactory());
        var list = new HashMap<String, Object>();
            spec.put("LIST", list);
        list.put("ITEMS", Collections.singletonList(Map.class));

        return DeepMatcher.diff(settings, spec, prefix);
    }
}

/*
 * Describes a counter widget as three image widgets, a text widget and a VALUE map, and diffs
 * settings against it with DeepMatcher. VALUE is given as Map.class, so no keys inside it are
 * listed.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;

import java.util.HashMap;
import java.util.Map;

public class CounterWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var spec = new HashMap<String, Object>();

        spec.put("IMAGE", new ImageWidgetFactory());
        spec.put("NEGATIVE", new ImageWidgetFactory());
        spec.put("POSITIVE", new ImageWidgetFactory());
        spec.put("VALUE", Map.class);
        spec.put("TEXT", new TextWidgetFactory());

        return DeepMatcher.diff(settings, spec, prefix);
    }
}

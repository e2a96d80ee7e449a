/*
 * Diffs a discover widget's settings against a spec of one background image and two buttons. The
 * buttons add no checks of their own, because ButtonFactory adds no keys.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;

import java.util.HashMap;
import java.util.Map;

public class DiscoverWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var spec = new HashMap<String, Object>();

        spec.put("BACKGROUND", new ImageWidgetFactory());
        spec.put("DISCOVER_BUTTON", new ButtonFactory());
        spec.put("SUPPORT_BUTTON", new ButtonFactory());

        return DeepMatcher.diff(settings, spec, prefix);
    }
}

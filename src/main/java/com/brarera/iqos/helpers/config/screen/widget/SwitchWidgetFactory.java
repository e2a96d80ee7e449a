/*
 * Diffs a switch widget's settings against a spec of an image-style SWITCH and two text widgets.
 * ImageWidgetFactory requires one of image, color or GRADIENT for SWITCH, while TextWidgetFactory
 * adds no keys for the titles.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;

import java.util.HashMap;
import java.util.Map;

public class SwitchWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var spec = new HashMap<String, Object>();
        spec.put("SWITCH", new ImageWidgetFactory());
        spec.put("TITLE", new TextWidgetFactory());
        spec.put("SUBTITLE", new TextWidgetFactory());
        return DeepMatcher.diff(settings, spec, prefix);
    }
}

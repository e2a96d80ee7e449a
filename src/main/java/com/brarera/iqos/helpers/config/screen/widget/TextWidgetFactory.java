/*
 * Places no rules on text widgets: build returns a PathRules at the given prefix without reading
 * settings.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.PathRules;

import java.util.Map;

public class TextWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        return new PathRules(prefix);
    }
}

/*
 * Checks a connection-state widget, which must hold a text widget for each of five states, by
 * diffing settings against that spec with DeepMatcher under the caller's prefix. Each entry uses
 * TextWidgetFactory, which adds no keys about its own contents.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;

import java.util.HashMap;
import java.util.Map;

public class ConnectionStateWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var spec = new HashMap<String, Object>();

        spec.put("CONNECTED", new TextWidgetFactory());
        spec.put("DISCONNECTED", new TextWidgetFactory());
        spec.put("PAIRED", new TextWidgetFactory());
        spec.put("UNPAIRED", new TextWidgetFactory());
        spec.put("REGISTERING", new TextWidgetFactory());

        return DeepMatcher.diff(settings, spec, prefix);
    }
}

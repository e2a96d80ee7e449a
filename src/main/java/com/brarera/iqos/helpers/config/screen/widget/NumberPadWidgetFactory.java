/*
 * Checks a number pad block for NUMBER_BUTTON and DELETE_BUTTON entries by diffing settings
 * against that two-key spec under the caller's prefix. ButtonFactory adds no checks inside either
 * entry.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;

import java.util.HashMap;
import java.util.Map;

public class NumberPadWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var spec = new HashMap<String, Object>();
        spec.put("NUMBER_BUTTON", new ButtonFactory());
        spec.put("DELETE_BUTTON", new ButtonFactory());

        return DeepMatcher.diff(settings, spec, prefix);
    }
}

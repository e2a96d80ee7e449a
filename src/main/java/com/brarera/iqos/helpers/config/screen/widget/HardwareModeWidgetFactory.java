/*
 * Checks a hardware-mode block whose only specified key is hw_mode. Its value goes through a
 * ValueMatcher that allows content_bottom or screen_bottom, and ValueMatcher.buildFor reports any
 * other value as a mismatched key named by that value.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;

import java.util.HashMap;
import java.util.Map;

public class HardwareModeWidgetFactory implements ExtendedViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var spec = new HashMap<String, Object>();

        spec.put("hw_mode", new ValueMatcher("content_bottom", "screen_bottom"));

        return DeepMatcher.diff(settings, spec, prefix);
    }
}

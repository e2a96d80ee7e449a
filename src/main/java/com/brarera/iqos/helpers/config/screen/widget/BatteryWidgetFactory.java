/*
 * Builds the expected shape of a battery widget, a style string plus a BATTERY_IMAGE block whose
 * IMAGE and POSITIONS are one-element lists of a class, and diffs the settings against it under
 * the caller's prefix.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BatteryWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var spec = new HashMap<String, Object>();

        spec.put("style", String.class);

        var batteryImage = new HashMap<String, Object>();
        spec.put("BATTERY_IMAGE", batteryImage);
            batteryImage.put("IMAGE", Collections.singletonList(String.class));
            batteryImage.put("POSITIONS", Collections.singletonList(Double.class));

        return DeepMatcher.diff(settings, spec, prefix);
    }
}

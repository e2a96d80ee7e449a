/*
 * Checks a slider block by hand: background_color and border_color must be strings, TRACK_GRADIENT
 * must be a map whose COLORS, POSITIONS and angle entries ShallowMatcher checks, and all three
 * keys are required. The structure matches ImageWidgetFactory, but each absent key is reported on
 * its own rather than only when all are absent.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.ShallowMatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SliderWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var result = new PathRules(prefix);

        var backgroundColor = settings.get("background_color");
        if ((backgroundColor != null) && !(backgroundColor instanceof String)) result.addMismatchedKey("background_color");

        var borderColor = settings.get("border_color");
        if ((borderColor != null) && !(borderColor instanceof String)) result.addMismatchedKey("border_color");

        var trackGradient = settings.get("TRACK_GRADIENT");
        if (trackGradient != null) {
            if (!(trackGradient instanceof Map)) result.addMismatchedKey("TRACK_GRADIENT");
            else {
                var trackGradientSpec = new HashMap<String, Class>();
                trackGradientSpec.put("COLORS", List.class);
                trackGradientSpec.put("POSITIONS", List.class);
                trackGradientSpec.put("angle", Double.class);
                result.merge(ShallowMatcher.diff((Map<String, Object>) trackGradient, trackGradientSpec,
                        result.getPrefix(), "TRACK_GRADIENT"));
            }
        }

        // Example: settings with background_color "#fff" and TRACK_GRADIENT {angle: 90.0} report
        // border_color as missing, plus whatever ShallowMatcher finds in the gradient.
        if (backgroundColor  == null) result.addMissingKey("background_color");
        if (borderColor == null) result.addMissingKey("border_color");
        if (trackGradient == null) result.addMissingKey("TRACK_GRADIENT");

        return result;
    }
}

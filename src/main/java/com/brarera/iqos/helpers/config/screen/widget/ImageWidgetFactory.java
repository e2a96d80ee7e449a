/*
 * Checks an image-style block by hand rather than through DeepMatcher. image and color must be
 * strings when present. GRADIENT must be a map whose COLORS, POSITIONS and angle entries
 * ShallowMatcher checks. At least one of the three must be set.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.ShallowMatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImageWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var result = new PathRules(prefix);

        // settings must not be null; each key is read with get, so an absent key and a key mapped
        // to null are treated alike.
        var image = settings.get("image");
        if ((image != null) && !(image instanceof String)) result.addMismatchedKey("image");

        var color = settings.get("color");
        if ((color != null) && !(color instanceof String)) result.addMismatchedKey("color");

        var gradient = settings.get("GRADIENT");
        if (gradient != null) {
            if (!(gradient instanceof Map)) result.addMismatchedKey("GRADIENT");
            else {
                var gradientSpec = new HashMap<String, Class>();
                gradientSpec.put("COLORS", List.class);
                gradientSpec.put("POSITIONS", List.class);
                gradientSpec.put("angle", Double.class);
                // Passes this widget's prefix plus GRADIENT so that the gradient findings are
                // placed under the gradient, then merges them into result.
                result.merge(ShallowMatcher.diff((Map<String, Object>) gradient, gradientSpec,
                        result.getPrefix(), "GRADIENT"));
            }
        }

        // Any one of image, color or gradient is enough; all are reported missing only when none is set.
        if ((image == null) && (color == null) && (gradient == null)) {
            // Example: settings {color: 5} adds color as mismatched and nothing as missing, since
            // color is not null; an empty map adds all three as missing.
            result.addMissingKey("image");
            result.addMissingKey("color");
            result.addMissingKey("GRADIENT");
        }

        return result;
    }
}

/*
 * Contract for checking one raw value, not a settings map, under a prefix.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.PathRules;

public interface ValueSpecFactory {
    PathRules buildFor(Object spec, String... prefix);
}

/*
 * Contract for checking one widget's settings map and returning the findings as PathRules under
 * the given prefix.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.PathRules;

import java.util.Map;

public interface ViewFactory {
    PathRules build(Map<String, Object> settings, String... prefix);
}

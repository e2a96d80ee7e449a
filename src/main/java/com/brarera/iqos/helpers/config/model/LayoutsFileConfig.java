/*
 * Gson fills the map from the JSON's "layouts" key; without that key getLayouts returns null.
 */
package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * layout.json: layouts by name.
 */
public class LayoutsFileConfig {

    @SerializedName("layouts")
    private Map<String, LayoutConfig> layouts;

    public Map<String, LayoutConfig> getLayouts() {
        return layouts;
    }
}

/*
 * Holds the map from style name to TextStyle that Gson builds from the "styles" JSON object;
 * getStyles returns that live map.
 */
package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class StylesConfig {

    @SerializedName("styles")
    private HashMap<String, TextStyle> styles;

    public HashMap<String, TextStyle> getStyles() {
        return styles;
    }
}

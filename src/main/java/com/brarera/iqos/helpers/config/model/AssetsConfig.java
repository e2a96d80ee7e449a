package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * An assets file: asset names to their file names.
 */
public class AssetsConfig {

    @SerializedName("assets")
    private Map<String, String> assets;

    public Map<String, String> getAssets() {
        return assets;
    }
}

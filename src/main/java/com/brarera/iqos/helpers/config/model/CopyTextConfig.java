package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A copytext file: the texts by key.
 */
public class CopyTextConfig {

    @SerializedName("texts")
    private HashMap<String, String> texts;

    public HashMap<String, String> getTexts() {
        return texts;
    }
}

package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The "configuration" object of configuration.json. Sections missing from the JSON stay null.
 */
public class ConfigRoot {

    /** Screen and popup sections by name. */
    @SerializedName("entries")
    public HashMap<String, Object> entries;

    /** Named lists and maps (LANGUAGES, ERROR_MESSAGES, consumer profile options, ...). */
    @SerializedName("maps")
    public HashMap<String, Object> maps;

    /** Gallery and media lists by section. */
    @SerializedName("arrayLists")
    public HashMap<String, Object> arrayLists;

    /** Test variants, each naming its copytext_file and assets_file. */
    @SerializedName("tests")
    public HashMap<String, Object> tests;

    /** DEFAULT_LOCALIZATION, the localizations by language and the default values. */
    @SerializedName("localization")
    public HashMap<String, Object> localization;

    @SerializedName("styles")
    public HashMap<String, Object> styles;

    @SerializedName("extraMap")
    public HashMap<String, Object> extraMap;

    @SerializedName("testConfig")
    public TestConfig testConfig;
}

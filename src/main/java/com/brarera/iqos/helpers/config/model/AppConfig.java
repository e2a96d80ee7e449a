/*
 * Wraps the configuration that Gson deserializes into `configuration` and reads values out of its
 * maps. Every accessor goes through that field, so a call made before it is populated throws
 * NullPointerException. getNestedMap resolves a section name. A plain name is looked up in the
 * entries map, and a "->"-separated path is resolved by a recursive call on its first segment
 * followed by a walk down the nested maps. getValue, getSection and the other wrappers build on
 * that lookup, while the remaining getters return the raw maps or cast single values out of them.
 */
package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppConfig {

    private static final String TAG = "c";

    @SerializedName("configuration")
    private ConfigRoot configuration;

    public TestConfig getTestConfig() {
        return configuration.testConfig;
    }

    /**
     * Returns null both when the section cannot be resolved and when the section exists but lacks
     * the placeholder key, so callers cannot tell these two cases apart.
     */
    public Object getValue(String sectionName, String placeholder) {
        Map<String, Object> section = getNestedMap(sectionName);

        if (section == null) {
            return null;
        }

        return section.get(placeholder);
    }

    public Map<String, Object> getNestedMap(String sectionName) {
        if (sectionName == null) {
            return null;
        }

        Map<String, Object> localizedMap;

        // Example: "A->B->C" splits into ["A","B","C"]. "A" is read from entries by the recursive
        // call, then the loop fetches "B" and "C" from each map in turn. A missing step makes the
        // next get run on null, and a non-map value fails the cast; both are caught and give null.
        if (sectionName.contains("->")) {
            String[] sectionNames;
            int key;
            try {
                sectionNames = sectionName.split("->");
                // The first segment contains no "->", so this recursion always stops after one
                // level in the else branch.
                localizedMap = getNestedMap(sectionNames[0]);
                key = 1;
            } catch (Exception e) {
                return null;
            }
            // Walk down the nested maps; a failing step leaves null as the result
            try {
                for (; key < sectionNames.length; key++) {
                    localizedMap = (Map<String, Object>) localizedMap.get(sectionNames[key]);
                }
            } catch (Exception e) {
                localizedMap = null;
            }
        } else {
            // Unlike the nested walk, this cast is not guarded. A top-level entry that is not a
            // Map throws ClassCastException to the caller.
            localizedMap = (Map<String, Object>) configuration.entries.get(sectionName);
        }

        return localizedMap;
    }

    public ArrayList getList(String name){
        return (ArrayList) configuration.maps.get(name);
    }

    public Set<String> getKeys() {
        return configuration.entries.keySet();
    }

    public ArrayList getArrayList(String name){
        return (ArrayList) configuration.arrayLists.get(name);
    }

    public HashMap<String, Object> getLocalizationMap() {
        return configuration.localization;
    }

    public LinkedTreeMap getLinkedMap(String name){
        return (LinkedTreeMap) configuration.tests.get(name);
    }

    public Map getMaps(){
        return configuration.maps;
    }

    public HashMap<String,Object> getStyles(){
        return configuration.styles;
    }

    /**
     * Each value in tests must be a LinkedTreeMap holding "copytext_file"; a missing key makes
     * toString throw NullPointerException. Example: tests {v1:{copytext_file:"a"},
     * v2:{copytext_file:"b"}} with "a" yields {"b"}, and duplicate names collapse in the set.
     */
    public Set<String> getOtherCopytextFiles(String assetFileName) {
        Set<String> result = new HashSet<>();

        for (String version : configuration.tests.keySet()) {
            String fileName = ((LinkedTreeMap) configuration.tests.get(version)).get("copytext_file").toString();
            if (!fileName.equals(assetFileName)) {
                result.add(fileName);
            }
        }

        return result;
    }

    public HashMap<String, Object> getTests() {
        return configuration.tests;
    }

    /**
     * Unlike getOtherCopytextFiles, the given name is itself included when non-null. Here the
     * equals check only skips re-adding it. With a null name, equals is false for every entry, so
     * all assets_file names are added.
     */
    public Set<String> getAssetFiles(String assetFileName) {
        Set<String> result = new HashSet<>();
        if (assetFileName != null) {
            result.add(assetFileName);
        }

        for (String version : configuration.tests.keySet()) {
            String fileName = ((LinkedTreeMap) configuration.tests.get(version)).get("assets_file").toString();
            if (!fileName.equals(assetFileName)) {
                result.add(fileName);
            }
        }

        return result;
    }

    public HashMap<String, Object> getExtraMap() {
        return configuration.extraMap;
    }

    /**
     * This and the next three methods are aliases that delegate to the earlier accessors.
     */
    public TestConfig getRoot() {
        return getTestConfig();
    }

    public Map<String, Object> getSection(String name) {
        return getNestedMap(name);
    }

    public Set<String> getSectionNames() {
        return getKeys();
    }

    public HashMap<String, Object> getLocalizations() {
        return getLocalizationMap();
    }

    /**
     * One language's localization: its copytext_file, assets_file and locale codes.
     */
    public Map getLocalization(String language) {
        return (Map) configuration.localization.get(language);
    }

    public HashMap<String, Object> getLanguages() {
        // Returns a shallow copy, so adding or removing keys does not touch the configuration,
        // though nested values are shared. A LANGUAGES value that is not a Map throws
        // ClassCastException.
        Map<String, Object> languages = (Map<String, Object>) configuration.maps.get("LANGUAGES");
        return languages != null ? new HashMap<>(languages) : null;
    }

    public Map<String, Object> getErrorMessages() {
        // Unlike getLanguages, this returns the live map without copying.
        return (Map<String, Object>) configuration.maps.get("ERROR_MESSAGES");
    }

    public Object getConsumerProfileOptions(String name) {
        return configuration.maps.get(name);
    }
}

/*
 * Keeps one process-wide map of string settings. load calls onResume, which starts a new empty
 * map, so any earlier entries are dropped. It then copies each entry of the given map, casting
 * every value to String.
 */
package com.brarera.iqos.helpers.config;

import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;

import java.util.HashMap;
import java.util.Map;

public class ConfigCache extends ActivityContextHelper {
    private static ConfigCache instance;
    private HashMap<String, String> cache;

    public static ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
        }
        return instance;
    }

    public void load(HashMap<String, Object> data) {
        onResume();

        for (Map.Entry<String, Object> entry: data.entrySet()) {
            // A non-null value that is not a String throws ClassCastException, leaving only the
            // entries copied so far in the new map.
            cache.put(entry.getKey(),  (String)entry.getValue());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cache = new HashMap<>();
    }
}

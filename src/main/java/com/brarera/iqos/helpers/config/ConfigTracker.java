/*
 * Records configuration keys reported as added or removed, along with their source. The whole
 * object is persisted through AppPreferences after every change, so the state survives restarts.
 */
package com.brarera.iqos.helpers.config;

import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.map.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class ConfigTracker {

    private static ConfigTracker instance;
    private List<String> addedKeys;
    private List<String> removedKeys;
    private KeyValue source;

    private ConfigTracker() {
    }

    public static synchronized ConfigTracker getInstance() {
        if (instance == null) {
            // A saved state is restored before falling back to a new, empty tracker.
            instance = AppPreferences.getInstance().getConfigValidationState();
            if (instance == null) {
                instance = new ConfigTracker();
            }
        }
        return instance;
    }

    private void persist() {
        AppPreferences.getInstance().setConfigValidationState(this);
    }

    void setSource(KeyValue source) {
        this.source = source;
        persist();
    }

    synchronized void addAdded(String key) {
        // Each list stays null until its first key, and hasAdded and hasRemoved test for null
        // rather than emptiness. Duplicate keys are kept.
        if (addedKeys == null) {
            addedKeys = new ArrayList<>();
        }
        addedKeys.add(key);
        persist();
    }

    synchronized void addRemoved(String key) {
        if (removedKeys == null) {
            removedKeys = new ArrayList<>();
        }
        removedKeys.add(key);
        persist();
    }

    public boolean hasAdded() {
        return addedKeys != null;
    }

    public boolean hasRemoved() {
        return removedKeys != null;
    }

    /**
     * Only removed keys can be cleared, and nothing is persisted when there were none.
     */
    public void clearRemoved() {
        if (hasRemoved()) {
            removedKeys = null;
            persist();
        }
    }

    public List<String> getAdded() {
        return addedKeys;
    }

    public List<String> getRemoved() {
        return removedKeys;
    }

    public KeyValue getSource() {
        return source;
    }

}

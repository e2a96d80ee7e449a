/*
 * Builds an analytics event from a config map: the name comes from "name", and String values of
 * the "PARAMETERS" map become bundle parameters.
 */
package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;

import com.brarera.iqos.helpers.config.ObjectUtils;

import java.util.Map;

public class CustomEvent implements AnalyticsEvent {

    private final String name;
    private Bundle bundle;

    public CustomEvent(final Map<String, Object> data) {
        name = ObjectUtils.castTo(data.get("name"), String.class);
        // When the name is missing or not a String, parameters are not read and isValid returns
        // false.
        if (name != null) {
            final Map<String, Object> parameters = ObjectUtils.toMap(data.get("PARAMETERS"));
            for (final Map.Entry<String, Object> entry : parameters.entrySet()) {
                String param = ObjectUtils.castTo(entry.getValue(), String.class);
                // Entries whose value castTo returns as null are left out.
                if (param != null) {
                    putParameter(entry.getKey(), param);
                }
            }
        }
    }

    /**
     * The bundle is created on first use, so getBundle returns null when no parameter was added.
     */
    private void putParameter(final String key, final String value) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(key, value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    public boolean isValid() {
        return name != null;
    }

}

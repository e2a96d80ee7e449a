/*
 * Builds the set of allowed content types from the CONTENT_WHITE_LIST default config value. Each
 * string is converted to a ContentType by its exact constant name.
 */
package com.brarera.iqos.helpers.download;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentWhiteList {

    private static final String TAG = "b";
    private static ContentWhiteList instance;
    private Set<ContentType> allowedTypes;

    protected ContentWhiteList() {
        loadWhiteList();
    }

    public static void clearInstance() {
        instance = null;
    }

    protected void loadWhiteList() {
        List<String> list = ObjectUtils.toList(ConfigManager.getInstance().getDefaultValue("CONTENT_WHITE_LIST"), String.class);
        // With an empty list, allowedTypes stays null rather than becoming an empty set.
        if (!list.isEmpty()) {
            allowedTypes = new HashSet<>();

            for (String value : list) {
                if (value != null) {
                    try {
                        // Null entries and names that match no constant are skipped, so one bad
                        // entry does not drop the rest.
                        allowedTypes.add(ContentType.valueOf(value));
                    } catch (IllegalArgumentException | NullPointerException error) {
                    }
                }
            }
        }
    }

    public enum ContentType {
        PACKAGE,
        CONSUMER_PROFILE,
        ONLINE_META_CONFIG,
        ONLINE_CONFIG,
        TERMS_AND_CONDS
    }
}

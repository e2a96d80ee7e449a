/*
 * Minimal Media value holding a key and an optional image source. getVideoUrl returns the key
 * itself. getImage returns the source, which is null when built with the one-argument constructor.
 */
package com.brarera.iqos.helpers.links.fetch;

import com.obdefen.support.task.DynamicImageSource;
import com.brarera.iqos.main.adapters.media.Media;

public class SimpleRequest implements Media {
    private final String key;
    private final DynamicImageSource options;

    public SimpleRequest(String key) {
        this(key, null);
    }

    public SimpleRequest(String key, DynamicImageSource options) {
        this.key = key;
        this.options = options;
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public DynamicImageSource getImage() {
        return this.options;
    }

    @Override
    public String getVideoUrl() {
        return this.key;
    }
}

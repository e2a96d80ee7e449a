/*
 * Reads media fields from an untyped map: getImage resolves an image key through ConfigManager and
 * wraps the result in a UrlImageSource, and getVideoUrl returns the "video_url" value or null. The
 * fullscreen flag, false unless the two-argument constructor sets it, picks the key.
 */
package com.brarera.iqos.main.adapters.media;

import com.obdefen.support.task.DynamicImageSource;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.UrlImageSource;

import java.util.Map;

public class MapMedia implements Media {
    Map values;
    boolean fullscreen;

    public MapMedia(Map values) {
        this.values = values;
    }

    public MapMedia(Map values, boolean fullscreen) {
        this(values);
        this.fullscreen = fullscreen;
    }

    @Override
    public DynamicImageSource getImage() {
        // Falls back to "image" when fullscreen is off or "fullscreen_image" is absent or maps to
        // null.
        if (fullscreen &&  null != values.get("fullscreen_image"))
            return new UrlImageSource(ConfigManager.getInstance().getImage((String)values.get("fullscreen_image")));
        else
            return new UrlImageSource(ConfigManager.getInstance().getImage((String)values.get("image")));
    }

    @Override
    public String getVideoUrl() {
        if (values.containsKey("video_url"))
            return (String)values.get("video_url");
        else
            return null;
    }

}

/*
 * Holds a video URL and an image source fixed at construction and returns them unchanged, with
 * none of the key lookup or ConfigManager resolution that MapMedia does.
 */
package com.brarera.iqos.main.adapters.media;

import com.obdefen.support.task.DynamicImageSource;

public class SimpleMedia implements Media {
    private String videoUrl;
    private DynamicImageSource image;

    public SimpleMedia(String videoUrl, DynamicImageSource image) {
        this.videoUrl = videoUrl;
        this.image = image;
    }

    @Override
    public DynamicImageSource getImage() {
        return image;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

}

/*
 * Defines a serializable media item as an image source plus a video URL, which an implementation
 * may return as null.
 */
package com.brarera.iqos.main.adapters.media;

import com.obdefen.support.task.DynamicImageSource;

import java.io.Serializable;

public interface Media extends Serializable {

    DynamicImageSource getImage();
    String getVideoUrl();
}

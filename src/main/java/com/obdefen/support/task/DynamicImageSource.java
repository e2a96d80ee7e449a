package com.obdefen.support.task;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * An image that loaders read from wherever it lives: a config asset, the media cache or a URL.
 * getFile returns null when there is no direct file.
 */
public interface DynamicImageSource extends Serializable {

    String getPath();

    File getFile(Context context);

    InputStream openStream(Context context) throws IOException;

    default String getUrl() {
        return getPath();
    }
}

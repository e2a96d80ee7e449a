/*
 * Wraps an asset name as a DynamicImageSource that exposes only a path. getPath returns the name
 * given to the constructor, while openStream and getFile return null.
 */
package com.brarera.iqos.helpers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdefen.support.task.DynamicImageSource;

import java.io.File;
import java.io.InputStream;

public class StringAssetSource implements DynamicImageSource {
    private String name;

    public StringAssetSource(@NonNull String assetName) {
        this.name = assetName;
    }

    @Override
    public InputStream openStream(Context context) {
        return null;
    }

    @NonNull
    @Override
    public String getPath() {
        return name;
    }

    @Override
    public File getFile(Context context) {
        return null;
    }
}

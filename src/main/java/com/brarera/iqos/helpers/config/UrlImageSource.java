/*
 * Wraps one URL string as a DynamicImageSource: getPath and getUrl both return that string,
 * getFile returns null, and each openStream call opens a new network connection to the URL.
 */
package com.brarera.iqos.helpers.config;

import android.content.Context;

import com.obdefen.support.task.DynamicImageSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An image at a URL, read from the network; there is no local file.
 */
public class UrlImageSource implements DynamicImageSource {

    private final String url;

    public UrlImageSource(String url) {
        this.url = url;
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public File getFile(Context context) {
        return null;
    }

    @Override
    public InputStream openStream(Context context) throws IOException {
        // A malformed URL string throws MalformedURLException, an IOException, from the URL
        // constructor; the returned stream passes to the caller, who must close it.
        return new URL(url).openStream();
    }
}

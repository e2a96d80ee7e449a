/*
 * Serves one ImageResource as an image source through MediaCache: a stream opens only when its id
 * is indexed, and the id doubles as the path.
 */
package com.brarera.iqos.helpers.media;

import android.content.Context;

import com.obdefen.support.task.DynamicImageSource;
import com.brarera.iqos.map.ImageResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MediaSource implements DynamicImageSource {
    private final ImageResource media;

    public MediaSource (ImageResource resource) {
        this.media = resource;
    }

    @Override
    public InputStream openStream (Context c) throws IOException {
        if (MediaCache.getInstance().isCached(media)) {
            return MediaCache.getInstance().openMedia(media);
        }
        else {
            throw new IOException("Missing media file for GUID: " + media.getId());
        }
    }

    @Override
    public String getPath() {
        return media.getId();
    }

    @Override
    public File getFile(Context ctx) {
        return MediaCache.getInstance().getFile(media);
    }
}

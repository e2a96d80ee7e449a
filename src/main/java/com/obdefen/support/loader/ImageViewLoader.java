/*
 * Loads one asset bitmap for an ImageView on a pool thread and leaves to subclasses, through
 * onSuccess, what to do with it on the main thread.
 */
package com.obdefen.support.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.obdefen.support.task.DynamicImageSource;
import com.obdefen.support.misc.BitmapCache;
import com.obdefen.support.misc.IoUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.config.ConfigAsset;
import com.brarera.iqos.helpers.logging.DebugLogger;

import java.io.IOException;
import java.io.InputStream;

@Instrumented
public abstract class ImageViewLoader extends ThreadedLoadTask<Bitmap> {
    /**
     * Kept for subclasses, which cast it to the view type their own constructor demanded.
     */
    protected final ImageView imageView;
    private final DynamicImageSource source;

    public ImageViewLoader(ImageView imageView, String path) {
        this.imageView = imageView;
        this.source = new ConfigAsset(path);
    }


    @Override
    protected boolean shouldPostToMainThread() {
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public Bitmap doInBackground() {
        return loadBitmap();
    }

    @Override
    public void onError(Object error) {

    }

    /**
     * Returns the bitmap cached under the asset path, or decodes it from the asset stream at full
     * size with no sampling; a bitmap decoded here is not stored in BitmapCache.
     */
    public Bitmap loadBitmap() {
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            if (BitmapCache.getInstance().getBitmap(source.getPath()) != null) {
                bitmap = BitmapCache.getInstance().getBitmap(source.getPath());
            }
            else {
                stream = source.openStream(imageView.getContext());
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks for a full-colour bitmap, keeping both colour and transparency for masks and
                // overlays.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactoryInstrumentation.decodeStream(stream, null, options);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is reported and null is returned, so a subclass's
            // onSuccess must accept null.
            DebugLogger.reportMissingAsset(source.getPath(), e, imageView);
        } catch (NullPointerException e) {
            DebugLogger.reportMissingAsset(source.getPath(), e, imageView);
        } finally {
            // Closes the asset stream whether decoding succeeded or failed.
            IoUtils.closeQuietly(stream);
        }
        return bitmap;
    }
}

/*
 * Loads a bitmap from a configuration asset or another image source on a pool thread, scaled down
 * near the view's size, and installs it as the view's background on the main thread. loadDrawable
 * picks the target size, the decode route and the cache, while calculateInSampleSize with
 * decodeFile or decodeStream does a two-pass decode. When loading fails for an image whose path is
 * a UUID, it asks UpdateManager to fetch it and, on success, queues a fresh loader on the shared
 * pool.
 */
package com.obdefen.support.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdefen.support.executor.TaskRunnerProvider;
import com.obdefen.support.task.DynamicImageSource;
import com.obdefen.support.task.TaskRunner;
import com.obdefen.support.misc.BitmapCache;
import com.obdefen.support.misc.BitmapDrawables;
import com.obdefen.support.misc.IoUtils;
import com.obdefen.support.webservices.WebserviceCallback;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.config.ConfigAsset;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ConfigStore;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.download.UpdateManager;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.media.MediaCache;
import com.brarera.iqos.map.ImageResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

@Instrumented
public class ViewImageLoader extends ThreadedLoadTask {
    protected final View view;
    private final DynamicImageSource source;

    public ViewImageLoader(View view, DynamicImageSource source) {
        this.view = view;
        this.source = source;
    }

    public ViewImageLoader(View view, String path) {
        this.view = view;
        this.source = new ConfigAsset(path);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, or 1
     * for an image no larger than it; for 4000 by 3000 and a 1000 by 800 request, 2000 and 1500
     * exceed it so it doubles to 2, then 1500/2 = 750 is not above 800, giving 2.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The bounds-only pass allocates no pixels and fills outWidth and outHeight, which set the
     * sample size for the real pass; a null file throws NullPointerException, which loadDrawable
     * catches.
     */
    public Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
    }

    public Bitmap decodeStream(InputStream stream, int reqWidth, int reqHeight) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeStream(stream, null, options);
        // The first pass consumes the stream, so it must support reset to its position before that
        // pass; otherwise reset throws IOException and loadDrawable treats it as a failed load.
        stream.reset();
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactoryInstrumentation.decodeStream(stream, null, options);
    }

    @Override
    protected boolean shouldPostToMainThread() {
        return true;
    }

    @Override
    public void onStart() {
    }

    public void setDrawable(Drawable drawable) {
        applyDrawable(drawable);
    }

    @Override
    public void onSuccess(Object result) {
        // The raw base type makes the result an Object, so it is cast back to the Drawable
        // loadDrawable returned, possibly null.
        setDrawable((Drawable) result);
    }

    @Override
    public Object doInBackground() {
        return loadDrawable();
    }

    protected void applyDrawable(final Drawable drawable) {
        // Padding is saved and restored around the background change, since setting a background
        // can replace it with the drawable's padding.
        final int paddingLeft = view.getPaddingLeft();
        final int paddingRight = view.getPaddingRight();
        final int paddingTop = view.getPaddingTop();
        final int paddingBottom = view.getPaddingBottom();

		ConfigManager.setBackgroundCompat(view, drawable);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void onError(Object error) {

    }

    /**
     * Returns null when loading fails; the result still reaches onSuccess, so setDrawable then
     * receives null.
     */
    public Drawable loadDrawable() {
        Bitmap bitmap = null;
        InputStream stream = null;
        Drawable drawable = null;
        try {
            // A cache hit under the source path skips sizing and decoding; an uncached null path
            // leaves the bitmap null.
            if (BitmapCache.getInstance().getBitmap(source.getPath()) != null) {
                bitmap = BitmapCache.getInstance().getBitmap(source.getPath());
            }
            else if (source.getPath() != null) {
                final ViewGroup.LayoutParams params = view.getLayoutParams();
                // Target size defaults to the screen and is replaced by a positive layout size;
                // MATCH_PARENT and WRAP_CONTENT are negative and keep the screen value, so a view
                // 300 px tall and match_parent wide on a 1080 by 1920 screen requests 1080 by 300.
                int height = view.getContext().getResources().getDisplayMetrics().heightPixels;
                int width = view.getContext().getResources().getDisplayMetrics().widthPixels;
                if (params != null) {
                    if (params.height > 0) {
                        height = params.height;
                    }
                    else {
                        height = view.getContext().getResources().getDisplayMetrics().heightPixels;
                    }
                    if (params.width > 0) {
                        width = params.width;
                    }
                    else {
                        width = view.getContext().getResources().getDisplayMetrics().widthPixels;
                    }
                }
                if (source instanceof ConfigAsset) {
                    // A cached configuration asset is decoded from its stream; otherwise
                    // ConfigStore supplies the file, with its last argument set to true.
                    if (((ConfigAsset) source).isCached(view.getContext())) {
                        stream = source.openStream(view.getContext());
                        bitmap = decodeStream(stream, width, height);
                    }
                    else {
                        final File file = ConfigStore.getInstance().getConfigFile(
                                view.getContext(), source.getPath(), true);
                        bitmap = decodeFile(file, width, height);
                    }
                }
                else {
                    final File file = source.getFile(view.getContext());
                    bitmap = decodeFile(file, width, height);
                }
                // Only successful decodes are cached, so a failed path is tried again on the next
                // load.
                if (bitmap != null) {
                    BitmapCache.getInstance().putBitmap(source.getPath(), bitmap);
                }
            }
            drawable = BitmapDrawables.toDrawable(bitmap, view);
        } catch (IOException | NullPointerException e) {
            // an image named by a UUID that is not cached yet is fetched and then loaded again
            if (source.getPath() != null && !MediaCache.getInstance().isCachedName(source.getPath())
                    && ConnectivityReceiver.isConnected()){
                // When the path is null, already named in MediaCache, or the device is offline,
                // nothing is reported and the method returns null.
                try {
                    // Throws IllegalArgumentException for a path that is not a UUID, which is then
                    // reported as a missing asset with the original exception, so the fetch starts
                    // only for UUID paths.
                    UUID.fromString(source.getPath());
                    UpdateManager.getInstance().fetchImage(
                            new WebserviceCallback() {
                                @Override
                                public void onFailure(Exception error) {
                                }

                                @Override
                                public void onSuccess(String url, int statusCode) {
                                    // The retry is a new task on the shared pool, while this task
                                    // still finishes with a null drawable; an ImageView gets a
                                    // FadeImageLoader with no duration set, so the image appears
                                    // without a fade.
                                    TaskRunner taskrunner = null;
                                    ViewImageLoader imageTask = null;
                                    if (view instanceof ImageView) {
                                        taskrunner = TaskRunnerProvider.getTaskRunner();
                                        imageTask = new FadeImageLoader((ImageView) view, source);
                                    }
                                    else {
                                        taskrunner = TaskRunnerProvider.getTaskRunner();
                                        imageTask = new ViewImageLoader(view, source);
                                    }
                                    taskrunner.execute(imageTask);
                                }

                                @Override
                                public void onErrorResponse(String url, int statusCode) {
                                }
                            }, new ImageResource(source.getPath())
                    );
                } catch (IllegalArgumentException x) {
                    DebugLogger.reportMissingAsset(source.getPath(), e, view);
                }
            }
        } finally {
            // Closes the stream opened for a cached configuration asset; the file routes leave it
            // null.
            IoUtils.closeQuietly(stream);
        }
        return drawable;
    }
}

/*
 * Loads a keyed image into a view. A file already in MediaCache renders at once. Otherwise a
 * loading drawable is shown, a MediaLink is taken from LinkCache or requested, and its URL is
 * downloaded. The download is then moved into the cache and rendered. View work is posted to a
 * main-looper Handler, while network callbacks and retry waits run off it. The view is held weakly
 * and cancel sets a flag; isViewValid checks both before each step. Error responses other than 404
 * retry the whole resolve after five seconds, with no limit.
 */
package com.brarera.iqos.helpers.links.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obdefen.support.loader.FadeImageLoader;
import com.obdefen.support.loader.ViewImageLoader;
import com.obdefen.support.webservices.ProgressListener;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.model.TestConfig;
import com.brarera.iqos.helpers.links.LinkCache;
import com.brarera.iqos.helpers.links.MediaLink;
import com.brarera.iqos.helpers.media.MediaCache;
import com.brarera.iqos.helpers.media.MediaSource;
import com.brarera.iqos.helpers.webservices.MediaLinkRequest;
import com.brarera.iqos.helpers.webservices.PlainGetRequest;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.callbacks.JsonResponseCallback;
import com.brarera.iqos.main.drawable.ProgressDrawable;
import com.brarera.iqos.map.ImageResource;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class ImageLoader {
    private static final String TAG = "a";

    /**
     * Starts as an empty reference, so get() returns null until create sets the view.
     */
    private WeakReference<View> targetView = new WeakReference<>(null);
    /**
     * Once a drawable exists, showPlaceholder returns early, so a retry does not replace the
     * indicator.
     */
    private Drawable drawable;
    private Runnable onStart;
    private Runnable onComplete;
    private Handler handler;
    private boolean useFade = false;
    /**
     * When set, renderImage fades ImageViews in over 250 ms and posts onComplete.
     */
    private boolean placeholderShown;
    private boolean cancelled;
    private TestConfig media;
    private String key;
    /**
     * Content length of the current download; progress is reported only while it is positive.
     */
    private long totalBytes;
    /**
     * Cache identity for the resource, used both to test the cache and to name the target file.
     */
    private ImageResource file;

    private final Context appContext;

    private ImageLoader(Context context) {
        this.appContext = context.getApplicationContext();
        this.media = ConfigManager.getInstance().getConfigRoot();
    }

    /**
     * view.getContext() must not be null, and load must follow to start the work.
     */
    public static ImageLoader create(View view) {
        ImageLoader loader = new ImageLoader(view.getContext());
        loader.targetView = new WeakReference<>(view);
        return loader;
    }

    /**
     * Skipped once the view is gone or the loader is cancelled.
     */
    private void downloadLink(MediaLink link) {
        if (hasValidView()) {
            new PlainGetRequest(link.getUrl(), new FileDownloadListener(), appContext).execute();
        }
    }

    private boolean isViewValid(View view) {
        return !cancelled && view != null;
    }

    private void applyDrawable(View view) {
        drawable = new DrawableFactory().createDrawable(media, appContext);
        ConfigManager.setBackgroundCompat(view, drawable);
    }

    private boolean isCached() {
        return MediaCache.getInstance().isCached(file);
    }

    private class FileDownloadListener extends BaseCallback implements ProgressListener {
        @Override
        protected boolean handleUnauthorized() {
            return true;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onContentLength(long totalBytes) {
            ImageLoader.this.totalBytes = totalBytes;
        }

        @Override
        public void onSuccess(String file, int statusCode) {
            super.onSuccess(file, statusCode);

            File localFile = new File(file);
            File targetFile = MediaCache.getInstance().getFile(ImageLoader.this.file);

            // renameTo returns false instead of throwing, and that failure goes to onFailure with
            // both paths. On success the cache index is reloaded before the render is posted.
            if (localFile.renameTo(targetFile)) {
                MediaCache.getInstance().reloadFileIndex();
                postRender();
            } else {
                onFailure(new IOException("Failed renaming file from '" + localFile.getAbsolutePath() + "' to '" + targetFile.getAbsolutePath() + "'"));
            }
        }

        /**
         * Example: 512000 of 2048000 bytes gives 512000*100/2048000 = 25. Multiplying first keeps
         * integer precision, and long arithmetic avoids overflow on large files.
         */
        private void reportProgress(long downloaded) {
            ((ProgressDrawable) drawable).setProgress((int) (downloaded * 100 / totalBytes));
        }

        @Override
        public void onProgress(long downloaded) {
            // The instanceof guard keeps the cast in reportProgress valid, so a ShimmerDrawable
            // gets no progress. The totalBytes check avoids dividing by zero when the length is
            // unknown.
            if ((drawable instanceof ProgressDrawable) && totalBytes > 0L) {
                getHandler().post(() -> {
                    reportProgress(downloaded);
                });
            }
        }

        @Override
        public void onErrorResponse(String response, int statusCode) {
            super.onErrorResponse(response, statusCode);
            // A 404 ends this attempt; any other status schedules a full resolve again after five
            // seconds.
            if (statusCode != HttpURLConnection.HTTP_NOT_FOUND) {
                retryLater();
            }
        }
    }

    /**
     * A cache hit renders directly. Otherwise the placeholder is shown, and the link is either
     * downloaded from LinkCache or requested first.
     */
    private void resolveLink() {
        if (isCached()) {
            postRender();
        } else {
            showPlaceholder();

            MediaLink link = LinkCache.getInstance().getLink(key);

            if (link == null) {
                new MediaLinkRequest(key, new LinkFetchListener(key), appContext).execute();
            } else {
                downloadLink(link);
            }
        }
    }

    private void showPlaceholder() {
        View view = targetView.get();
        // Returns when a drawable was already made, or when the view is gone or the loader
        // cancelled.
        if (drawable != null || !isViewValid(view)) {
            return;
        }

        placeholderShown = true;

        if (onStart != null) {
            onStart.run();
        }

        // Posted to the main thread because resolveLink can run on a retry thread.
        getHandler().post(() -> {
            applyDrawable(view);
        });
    }

    private class LinkFetchListener extends JsonResponseCallback {
        LinkFetchListener(String identifier) {
            super(identifier);
        }

        @Override
        public void handleResponse(MediaLink link) {
            downloadLink(link);
        }

        @Override
        public void onErrorResponse(String response, int statusCode) {
            super.onErrorResponse(response, statusCode);
            if (statusCode != HttpURLConnection.HTTP_NOT_FOUND) {
                retryLater();
            }
        }
    }

    private void postRender() {
        getHandler().post(() -> {
            renderImage();
        });
    }

    /**
     * Each call starts its own thread, and nothing limits how many retries occur.
     */
    private void retryLater() {
        new Thread(() -> {
            waitAndResolve();
        }).start();
    }

    private boolean hasValidView() {
        return isViewValid(targetView.get());
    }

    /**
     * Created lazily on first use and bound to the main looper, so posted work runs on the UI
     * thread.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    private void renderImage() {
        View view = targetView.get();
        if (!isViewValid(view)) {
            return;
        }

        // Clears the placeholder indicator before the image is drawn.
        ConfigManager.setBackgroundCompat(view, (Drawable) null);

        MediaSource source = new MediaSource(file);
        ViewImageLoader loader;

        if (view instanceof ImageView) {
            FadeImageLoader fadeLoader = new FadeImageLoader((ImageView) view, source);

            if (placeholderShown) {
                fadeLoader.setTransitionDuration(250);
            }

            loader = fadeLoader;
        } else {
            loader = new ViewImageLoader(view, source);
        }

        loader.run();

        // onComplete is posted only when fading was enabled or a placeholder was shown. An image
        // rendered straight from the cache without enableFade triggers no callback.
        if (useFade || placeholderShown) {
            if (onComplete != null) {
                getHandler().post(onComplete);
            }
        }
    }

    private void waitAndResolve() {
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
        }

        // The view is checked again after the wait, so a cancel or a collected view stops the
        // retry.
        if (hasValidView()) {
            resolveLink();
        }
    }

    public ImageLoader enableFade() {
        useFade = true;
        return this;
    }

    public ImageLoader setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    /**
     * Entry point; the resource string serves both as the link key and as the cache identity.
     */
    public void load(String resource) {
        this.key = resource;
        this.file = new ImageResource(resource);
        resolveLink();
    }

    /**
     * Only sets the flag. A download already under way still completes and moves its file into the
     * cache, but nothing is drawn.
     */
    public void cancel() {
        cancelled = true;
    }
}

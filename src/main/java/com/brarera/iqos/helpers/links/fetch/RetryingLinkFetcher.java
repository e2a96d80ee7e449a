/*
 * Fetches a MediaLink for one key. It serves the link from LinkCache when present and unexpired,
 * else requests it from the web service. An error response waits five seconds on a background
 * thread and fetches again, up to maxRetries times. A request failure goes straight to the
 * callback's onError. The callback is held weakly; once it is collected, results are dropped and
 * retries stop.
 */
package com.brarera.iqos.helpers.links.fetch;

import android.content.Context;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.model.TestConfig;
import com.brarera.iqos.helpers.links.LinkCache;
import com.brarera.iqos.helpers.links.MediaLink;
import com.brarera.iqos.helpers.webservices.MediaLinkRequest;
import com.brarera.iqos.helpers.webservices.callbacks.JsonResponseCallback;

import java.lang.ref.WeakReference;

public class RetryingLinkFetcher {
    private static final String TAG = "a";

    /**
     * deliver, fail and retry each check this reference and do nothing once it has been cleared.
     */
    private WeakReference<FetchCallback> callback;
    private int retryCount;
    /**
     * Retries allowed after the first attempt. Per the check in retry, a negative value means no
     * limit.
     */
    private int maxRetries = 2;
    private TestConfig media;

    private final Context appContext;

    private String linkKey;

    /**
     * Keeps the application context rather than the callback's own context.
     */
    private RetryingLinkFetcher(Context context) {
        this.appContext = context.getApplicationContext();
        this.media = ConfigManager.getInstance().getConfigRoot();
    }

    /**
     * Only way to build a fetcher. callback.getContext() must not be null, and start must be
     * called afterwards to set the key.
     */
    public static RetryingLinkFetcher create(FetchCallback callback) {
        RetryingLinkFetcher fetcher = new RetryingLinkFetcher(callback.getContext());
        fetcher.callback = new WeakReference<>(callback);
        return fetcher;
    }

    private class FetchListener extends JsonResponseCallback {
        public FetchListener(String identifier) {
            super(identifier);
        }

        @Override
        public void handleResponse(MediaLink link) {
            deliver(link);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            fail(e);
        }

        @Override
        public void onErrorResponse(String response, int statusCode) {
            super.onErrorResponse(response, statusCode);
            retry();
        }
    }

    private void deliver(MediaLink link) {
        FetchCallback callback = this.callback.get();

        if (callback != null) {
            callback.onLinkReady(link);
        }
    }

    private void fail(Exception e) {
        FetchCallback callback = this.callback.get();

        if (callback != null) {
            callback.onError(e);
        }
    }

    private void retry() {
        if (!hasCallback()) {
            return;
        }

        retryCount++;
        // retryCount is never reset. With maxRetries 2, the first and second error responses retry
        // (count 1 and 2), and the third fails with "Retry limit reached".
        if (maxRetries < 0 || retryCount <= maxRetries) {
            new Thread(() -> {
                waitAndRetry();
            }).start();
        } else {
            fail(new Exception("Retry limit reached"));
        }
    }

    private boolean hasCallback() {
        return callback.get() != null;
    }

    private void waitAndRetry() {
        try {
            // An interrupt only shortens the wait; the retry still proceeds.
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
        }

        if (hasCallback()) {
            fetch();
        }
    }

    public void fetch() {
        MediaLink link = LinkCache.getInstance().getLink(linkKey);

        // Expiry is checked again even though getLink already drops expired entries.
        if (link == null || link.isExpired()) {
            new MediaLinkRequest(linkKey, new FetchListener(linkKey), appContext).execute();
        } else {
            deliver(link);
        }
    }

    /**
     * Must run before any fetch, since fetch and its retries look up this key.
     */
    public void start(String linkKey) {
        this.linkKey = linkKey;
        fetch();
    }
}

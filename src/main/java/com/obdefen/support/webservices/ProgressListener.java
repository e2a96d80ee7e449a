package com.obdefen.support.webservices;

/**
 * Follows a body being copied to a file: the expected length first, then the bytes copied so far.
 */
public interface ProgressListener {

    void onStart();

    /**
     * The expected length in bytes, -1 when unknown.
     */
    void onContentLength(long totalBytes);

    void onProgress(long copiedBytes);

    default void onStarted(long totalBytes) {
        onStart();
        onContentLength(totalBytes);
    }

    default void onFinished() {
    }
}

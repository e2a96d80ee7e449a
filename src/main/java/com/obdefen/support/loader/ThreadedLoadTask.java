/*
 * Fixes the order each load task follows when run: onStart, doInBackground, then onSuccess, moved
 * to the main thread when the subclass asks and the current thread is not already main.
 */
package com.obdefen.support.loader;

import android.os.Handler;
import android.os.Looper;

import com.obdefen.support.task.LoadTask;

public abstract class ThreadedLoadTask<T> implements LoadTask<T> {
    private static final String TAG = "b";

    protected abstract boolean shouldPostToMainThread();

    @Override
    public void run() {
        onStart();
        try {
            T result = doInBackground();
            // On a pool thread with no looper myLooper is null, so the test fails and the result
            // is posted; on the main thread onSuccess runs directly.
            if (shouldPostToMainThread() && !Looper.getMainLooper().equals(Looper.myLooper())) {
                final T finalResult = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(finalResult);
                    }
                });
            }
            else {
                onSuccess(result);
            }
        } catch (Exception e) {
            // onError runs on the current thread with the message, or the class simple name when
            // it is null; a direct onSuccess that throws also lands here.
            final String errorMsg = e.getMessage();
            if (errorMsg == null) {
                onError(e.getClass().getSimpleName());
            } else {
                onError(errorMsg);
            }
        } catch (Error err) {
            throw err;
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverResult(Object result) {
        onSuccess((T) result);
    }
}

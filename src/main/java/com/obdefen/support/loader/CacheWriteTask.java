/*
 * Applies a configuration file through ConfigStore on a pool thread, then runs the given callback
 * on the main thread once that call returns.
 */
package com.obdefen.support.loader;

import android.content.Context;

import com.brarera.iqos.helpers.config.ConfigStore;

import java.io.File;

public class CacheWriteTask extends ThreadedLoadTask<Object> {
    private final Context context;
    private final File file;
    private final long maxAge;
    private final Runnable callback;
    private final String key;

    public CacheWriteTask(Context context, File file, long maxAge, String name, Runnable afterComplete) {
        this.context = context;
        this.file = file;
        this.maxAge = maxAge;
        callback = afterComplete;
        key = name;
    }

    @Override
    protected boolean shouldPostToMainThread() {
        return true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(Object result) {
        // Reached only when applyConfiguration did not throw; on an exception ThreadedLoadTask
        // calls the empty onError instead, so the callback does not run.
        callback.run();
    }

    @Override
    public Object doInBackground() {
        ConfigStore.getInstance().applyConfiguration(context, file, maxAge, key);
        return null;
    }

    @Override
    public void onError(Object error) {

    }
}

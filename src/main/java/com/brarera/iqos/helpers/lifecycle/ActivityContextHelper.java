/*
 * Base for lifecycle helpers. One static weak reference holds the current FragmentActivity and is
 * shared by every subclass. Each instance keeps its own Context, which attachContext sets and
 * detachContext clears. The lifecycle hooks do nothing here.
 */
package com.brarera.iqos.helpers.lifecycle;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

public abstract class ActivityContextHelper {
    private static WeakReference<FragmentActivity> activityRef = new WeakReference<>(null);
    protected Context context;

    public static void setActivity(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static FragmentActivity getActivity() {
        return activityRef.get();
    }

    public void onResume() {
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    public void onPause() {
    }

    public void detachContext(Context context) {
        // Clears only when the same context is passed, so detaching a stale context leaves a newer
        // one attached.
        if (this.context != null && this.context.equals(context)) this.context = null;
    }

    public void onDestroy() {
    }

    public Context getContext() {
        return context;
    }
}

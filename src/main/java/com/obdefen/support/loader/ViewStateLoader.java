/*
 * Base for loaders that turn a map from ViewState to asset name into one StateListDrawable on a
 * pool thread, leaving onSuccess to subclasses. buildStateDrawable loads each named asset through
 * loadDrawable, which shares BitmapCache with the other loaders, and the add-state helpers
 * register each image under the matching Android states.
 */
package com.obdefen.support.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.obdefen.support.misc.BitmapCache;
import com.obdefen.support.misc.BitmapDrawables;
import com.obdefen.support.misc.IoUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.config.ConfigStore;
import com.brarera.iqos.helpers.logging.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

@Instrumented
public abstract class ViewStateLoader extends ThreadedLoadTask<StateListDrawable> {
    protected final View view;
    /**
     * States without a key are skipped; INVALID is read only by EditTextStateLoader.
     */
    protected final Map<ViewState, String> states;

    public enum ViewState{
        NORMAL,
        ACTIVE,
        DISABLED,
        INVALID,
    }

    public ViewStateLoader(View view, Map<ViewState, String> states) {
        this.view = view;
        this.states = states;
    }

    /**
     * On a cache miss, decodes the asset from ConfigStore at full size and caches it under the
     * asset name; a missing asset is reported and the bitmap left null before conversion.
     */
    protected Drawable loadDrawable(String asset) {
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapCache.getInstance().getBitmap(asset);
            if(bitmap == null) {
                stream = ConfigStore.getInstance().openAsset(view.getContext(), asset);
                bitmap  = BitmapFactoryInstrumentation.decodeStream(stream);
                BitmapCache.getInstance().putBitmap(asset, bitmap);
            }
        } catch (IOException e) {
            DebugLogger.reportMissingAsset(asset, e, view);
        } catch (NullPointerException e) {
            DebugLogger.reportMissingAsset(asset, e, view);
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return BitmapDrawables.toDrawable(bitmap, view);
    }

    @Override
    public void onStart() {

    }

    /**
     * Each state is added on its own, so any one of them alone selects the active image.
     */
    protected void addSelectedStates(StateListDrawable drawable, Drawable  state) {
        drawable.addState(new int[]{android.R.attr.state_pressed}, state);
        drawable.addState(new int[]{android.R.attr.state_activated}, state);
        drawable.addState(new int[]{android.R.attr.state_selected}, state);
        drawable.addState(new int[]{android.R.attr.state_checked}, state);
        drawable.addState(new int[]{android.R.attr.state_focused}, state);
    }

    @Override
    public StateListDrawable doInBackground() {
        return buildStateDrawable();
    }

    protected void addNormalState(StateListDrawable drawable, Drawable state) {
        // An empty set matches every state, so this entry must be added after all others or it
        // would hide them.
        drawable.addState(new int[] {}, state);
    }

    @Override
    public void onError(Object error) {

    }

    public StateListDrawable buildStateDrawable() {
        final String activeAsset = states.get(ViewState.ACTIVE);
        final String normalAsset = states.get(ViewState.NORMAL);
        final String disabledAsset = states.get(ViewState.DISABLED);

        // First match wins, so a disabled view that is also pressed shows the disabled image; with
        // no entries mapped, an empty drawable is returned.
        StateListDrawable drawable = new StateListDrawable();
        if (disabledAsset != null) {
            addDisabledState(drawable, loadDrawable(disabledAsset));
        }
        if (activeAsset != null) {
            addSelectedStates(drawable, loadDrawable(activeAsset));
        }
        if (normalAsset != null) {
            addNormalState(drawable, loadDrawable(normalAsset));
        }
        return drawable;
    }

    protected void addDisabledState(StateListDrawable drawable, Drawable state) {
        // The negated attribute matches while the view is not enabled.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, state);
    }
}

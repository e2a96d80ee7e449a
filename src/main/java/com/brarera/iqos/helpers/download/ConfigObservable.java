/*
 * Process-wide observable, created eagerly, that tells registered ConfigObservers when the
 * configuration load state is reset.
 */
package com.brarera.iqos.helpers.download;

import android.database.Observable;

@SuppressWarnings("unused")
public class ConfigObservable extends Observable<ConfigObservable.ConfigObserver> {

    private static ConfigObservable instance = new ConfigObservable();

    private LoadState state = LoadState.IDLE;

    private ConfigObservable() {
    }

    public static ConfigObservable getInstance() {
        return instance;
    }

    /**
     * Sets state back to IDLE, then calls every registered observer while holding mObservers, the
     * lock Android's Observable uses for register and unregister, so the list cannot change during
     * the loop.
     */
    void resetState() {
        state = LoadState.IDLE;
        synchronized (mObservers) {
            com.annimon.stream.Stream.of(mObservers).forEach(ConfigObserver::onChanged);
        }
    }

    public interface ConfigObserver {
        @SuppressWarnings("EmptyMethod")
        void onChanged();
    }

    private enum LoadState {
        IDLE, CHECKING, LOADING, LOADED
    }
}

// Stand-in for the maps SDK's MapView: an empty view that hands out one GoogleMap.
package com.google.android.m4b.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean created;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : pending) {
            getMapAsync(callback);
        }
        pending.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Delivers the map on the main thread; before onCreate the callback waits for it. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        } else {
            pending.add(callback);
        }
    }
}

// Stand-in for the maps SDK's GoogleMap: draws nothing, keeps its markers, camera, style and listeners.
package com.google.android.m4b.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MapStyleOptions;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private MapStyleOptions style;
    private boolean indoorEnabled = true;
    /**
     * Neither click listener is ever called in this stub, unlike the maps SDK, which calls them
     * when a marker or the map is tapped.
     */
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void clear() {
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        // Fitting bounds picks the zoom at which their wider side spans a 256-unit tile.
        float zoom = update.bounds == null ? update.zoom : (float) (Math.log(360.0 / Math.max(1e-6,
                Math.max(update.bounds.northeast.longitude - update.bounds.southwest.longitude,
                        update.bounds.northeast.latitude - update.bounds.southwest.latitude))) / Math.log(2));
        // Padding and view size are ignored, unlike the maps SDK, which fits the bounds inside the
        // view minus the padding.
        camera = new CameraPosition(update.target, zoom);
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** Moves at once; the callback hears onFinish on the main thread afterwards. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onFinish);
        }
    }

    public void stopAnimation() {
        // Animations finish at once, so none is ever running.
    }

    public void setMapStyle(MapStyleOptions style) {
        this.style = style;
    }

    public MapStyleOptions getMapStyle() {
        return style;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }
}

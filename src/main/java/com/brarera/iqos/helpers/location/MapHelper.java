/*
 * Static helpers for the store map. They provide marker icons from drawable resources and a
 * distance label. A great-circle offset builds square camera bounds of a given radius around a
 * point. Camera moves and animations first stop any running animation. animateCameraToFit frames
 * either the markers alone or a square around a center, wide enough to reach the markers' bounds
 * corners.
 */
package com.brarera.iqos.helpers.location;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.map.MapPinType;
import com.brarera.iqos.map.StoreLocation;
import com.brarera.store.PMIAPPM05578.R;

import java.util.List;
import java.util.Locale;

@Instrumented
public class MapHelper {

    private static final String TAG = "b";

    public static BitmapDescriptor getCurrentLocationMarkerIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_current_location);
    }

    public static BitmapDescriptor getMarkerIcon(StoreLocation storeLocation, Resources resources) {
        return getMarkerIcon(storeLocation, false, resources);
    }

    /**
     * The pin is the service-center type whatever the store. Returns null when resources is null.
     */
    public static BitmapDescriptor getMarkerIcon(StoreLocation storeLocation, boolean selected, Resources resources) {

        if (resources != null) {
            Bitmap locationBitmap = BitmapFactoryInstrumentation.decodeResource(resources, selected ? MapPinType.TYPE_SERVICE_CENTER.getScaledPin() : MapPinType.TYPE_SERVICE_CENTER.getNormalPin());
            if (selected) {
                // Selected pins use the scaled drawable and are then enlarged 1.3 times. For
                // example, 40×60 px becomes 52×78 px, with int casts truncating.
                locationBitmap = Bitmap.createScaledBitmap(locationBitmap, (int) (locationBitmap.getWidth() * 1.3), (int) (locationBitmap.getHeight() * 1.3), true);
            }
            return BitmapDescriptorFactory.fromBitmap(locationBitmap);
        }
        return null;
    }

    /**
     * Destination point on a sphere: start at src and travel distance metres along bearing, in
     * degrees clockwise from north. Dividing by the mean Earth radius in metres gives the angular
     * distance in radians.
     */
    public static LatLng offsetLatLng(LatLng src, double distance, double bearing) {
        double rad = distance / 6371009.0;
        double radbearing = Math.toRadians(bearing);
        double radlat1 = Math.toRadians(src.latitude);
        double radlng1 = Math.toRadians(src.longitude);
        double slat1 = Math.sin(radlat1);
        double clat1 = Math.cos(radlat1);
        double sin_d = Math.sin(rad);
        double cos_d = Math.cos(rad);
        // Sine of the destination latitude. The longitude then adds an atan2 term to the start
        // longitude.
        double slat2 = slat1 * cos_d + clat1 * sin_d * Math.cos(radbearing);
        double lng2 = radlng1 + Math.atan2(sin_d * clat1 * Math.sin(radbearing), cos_d - slat1 * slat2);
        return new LatLng(Math.toDegrees(Math.asin(slat2)), Math.toDegrees(lng2));
    }

    /**
     * Square bounds whose sides lie distance metres from center. The corners are distance·√2 away
     * at bearings 45° (NE) and 225° (SW), so for 1000 m each corner is about 1414 m out.
     */
    private static LatLngBounds boundsAround(LatLng center, double distance) {
        double ne_dir = 45.0;
        double sw_dir = ne_dir + 180;
        double multiplier = Math.sqrt(2.0);
        LatLng ne = offsetLatLng(center, distance * multiplier, ne_dir);
        LatLng sw = offsetLatLng(center, distance * multiplier, sw_dir);

        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        bounds.include(sw).include(ne);
        return bounds.build();
    }

    public static String formatDistance(StoreLocation storeLocation) {
        double distance = storeLocation.getDistance();
        // For example, 1534.7 gives "1.5km", using one decimal and the default locale's separator.
        // 999.9 gives "999m", because the cast truncates.
        if (distance >= 1000) {
            return String.format(Locale.getDefault(), "%.1fkm", distance / 1000);
        } else {
            return Integer.toString((int) distance) + "m";
        }
    }

    public static void moveCameraToRadius(GoogleMap map, LatLng center, double radius) {
        map.stopAnimation();
        // 75 px padding between the bounds and the map view's edges.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsAround(center, radius), 75);
        map.moveCamera(update);
    }

    public static void moveCameraToZoom(GoogleMap map, LatLng center, float zoom) {
        map.stopAnimation();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, zoom);
        map.moveCamera(update);
    }

    public static void animateCameraToDefaultZoom(GoogleMap map, LatLng center, GoogleMap.CancelableCallback callback) {
        // Zoom 0 is the widest level, so the default zooms fully out.
        animateCameraToZoom(map, center, callback, 0.0f);
    }

    public static void animateCameraToZoom(GoogleMap map, LatLng center, GoogleMap.CancelableCallback callback, float zoom) {
        map.stopAnimation();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, zoom);
        map.animateCamera(update, callback);
    }

    public static void animateCameraToFit(GoogleMap map, LatLng center, List<Marker> markers, GoogleMap.CancelableCallback callback) {
        CameraUpdate cameraUpdate;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // An empty list moves nothing, and the callback is not called.
        if (markers.size() > 0) {
            for (Marker marker : markers) {
                boundsBuilder.include(marker.getPosition());
            }
            LatLngBounds markersBounds = boundsBuilder.build();

            // With a center, the frame is a square around it that reaches the farther of the two
            // bounds corners, so the center stays in the middle. For example, corners 800 m and
            // 1200.6 m away give a 1200 m half-side after the int cast.
            if (center != null) {
                float[] resultsOne = new float[1];
                float[] resultsTwo = new float[1];
                Location.distanceBetween(center.latitude, center.longitude, markersBounds.northeast.latitude, markersBounds.northeast.longitude, resultsOne);
                Location.distanceBetween(center.latitude, center.longitude, markersBounds.southwest.latitude, markersBounds.southwest.longitude, resultsTwo);
                float maxDistance = Math.max(resultsOne[0], resultsTwo[0]);
                LatLngBounds bounds = boundsAround(center, (int)maxDistance);
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 75);
            } else {
                // Without a center, the markers' own bounds are used, with a wider 150 px padding.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(markersBounds, 150);
            }

            map.stopAnimation();
            map.animateCamera(cameraUpdate, callback);
        }
    }

    public static void animateCameraToZoomWithoutCallback(GoogleMap map, LatLng center, float zoom) {
        animateCameraToZoom(map, center, null, zoom);
    }
}

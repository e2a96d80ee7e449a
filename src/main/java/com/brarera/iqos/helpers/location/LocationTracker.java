/*
 * Shares location fixes among listeners through one lazily created tracker. The first addListener
 * builds it, connects a Google API client and asks for the last known location. On connection it
 * starts high-accuracy updates every 5 s and arms a 30 s timer. The timer logs an event and shows
 * a GPS popup if no fix has arrived. Fixes from both paths pass the same 100 m filter, and the
 * last delivered fix is replayed to new listeners. Removing the last listener, or a suspended or
 * failed connection, drops the instance, so the next addListener starts over.
 */
package com.brarera.iqos.helpers.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.main.analytics.AnalyticsTracker;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LocationTracker {
    private static final String TAG = "a";
    /**
     * Request code passed to startResolutionForResult. The activity's onActivityResult receives it
     * with the settings dialog's outcome.
     */
    public static int REQUEST_CHECK_SETTINGS = 1001;
    /**
     * Both are static and replaced on each connection. removeListener uses them to cancel the
     * pending timeout.
     */
    static Handler handler;
    static Runnable timeoutRunnable;
    private static LocationTracker instance;
    private static LocationRequest locationRequest;
    /**
     * Static, so the last delivered fix outlives a dropped instance and is replayed to listeners
     * of the next tracker.
     */
    private static Location lastLocation;
    private final FusedLocationProviderClient fusedClient;
    private final GoogleApiClient apiClient;
    /**
     * Set semantics: adding the same listener twice registers it once.
     */
    private Set<OnLocationChangedListener> listeners = Collections.synchronizedSet(new HashSet<OnLocationChangedListener>());
    /**
     * Receives the periodic updates requested in onConnected.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            Location location = locationResult.getLastLocation();
            // For example, a fix 60 m from lastLocation notifies nobody. Here lastLocation
            // advances only when listeners are notified.
            if (lastLocation == null || (location.distanceTo(lastLocation) >= 100)) {
                for (OnLocationChangedListener listener : listeners) {
                    listener.onLocationChanged(location);
                }
                lastLocation = location;
            }
        }
    };

    /**
     * Private. Only addListener builds it, using the AppPreferences context.
     */
    @SuppressWarnings("MissingPermission")
    private LocationTracker(Context context) {
        fusedClient = LocationServices.getFusedLocationProviderClient(context);

        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @SuppressWarnings("MissingPermission")
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // The handler binds to the looper of the thread that delivers onConnected.
                        // A reconnect replaces both static fields.
                        handler = new Handler();
                        timeoutRunnable = () -> onGpsTimeout();
                        // After 30000 ms onGpsTimeout checks whether any fix has reached
                        // listeners.
                        handler.postDelayed(timeoutRunnable, 30000);

                        // locationRequest is static and stays null until the first connection.
                        // checkLocationSettings reads it.
                        locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        // Requested update interval of 5000 ms.
                        locationRequest.setInterval(5000);

                        // Looper.myLooper() delivers the callbacks on this same thread's looper.
                        fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Tears down as removing the last listener does. The next addListener
                        // builds a new tracker.
                        LocationTracker.this.fusedClient.removeLocationUpdates(locationCallback);
                        LocationTracker.this.apiClient.disconnect();
                        instance = null;
                    }

                    private void onGpsTimeout() {
                        // instance is checked because the timer can fire after the tracker was
                        // dropped. lastLocation stays null only if no fix has ever been delivered,
                        // including from an earlier tracker.
                        if (instance != null && lastLocation == null) {
                            AnalyticsTracker.getInstance().logEvent("locationProvider", createBundle("gpsSearchError"));
                            PopupManager.showPopup(ActivityContextHelper.getActivity(), "GPS_NOT_FOUND_POPUP", (String) null, (NegativeClickListener) null);
                        }
                    }
                })
                .addOnConnectionFailedListener(result -> onConnectionFailed(result))
                .build();

        apiClient.connect();

        // The last-known-location request is tied to the current activity. With no activity it is
        // skipped, and only live updates arrive.
        FragmentActivity activity = ActivityContextHelper.getActivity();
        if (activity != null) {
            fusedClient.getLastLocation()
                    .addOnSuccessListener(activity, location -> notifyLocationChanged(location));
        }
    }

    /**
     * A null activity does nothing. Only a failed check is handled, and a passing check adds
     * nothing.
     */
    public static void checkLocationSettings(Activity activity) {
        if (activity != null) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            SettingsClient client = LocationServices.getSettingsClient(activity);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            task.addOnFailureListener(e -> handleSettingsResolution(activity, e));
        }
    }

    private static void handleSettingsResolution(Activity activity, Exception exception) {
        // Only resolvable failures open the system dialog, and the gpsSettingsRequest event is
        // logged after it starts. If the intent cannot be sent, the stack trace is printed and no
        // event is logged. Other failures are dropped.
        if (exception instanceof ResolvableApiException) {
            try {
                ResolvableApiException resolvable = (ResolvableApiException) exception;
                resolvable.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                AnalyticsTracker.getInstance().logEvent("locationProvider", createBundle("gpsSettingsRequest"));
            } catch (IntentSender.SendIntentException sendEx) {
                sendEx.printStackTrace();
            }
        }
    }

    private static void onConnectionFailed(ConnectionResult result) {
        instance = null;
    }

    /**
     * Creates and connects the tracker on first use, then adds the listener. If a fix was already
     * delivered, it is passed to this listener at once, on the caller's thread.
     */
    public static void addListener(OnLocationChangedListener listener) {
        if (instance == null) {
            instance = new LocationTracker(AppPreferences.getInstance().getContext());
        }
        instance.listeners.add(listener);

        if (lastLocation != null) {
            listener.onLocationChanged(lastLocation);
        }
    }

    /**
     * Null is ignored. As in the callback, lastLocation changes only when listeners are notified.
     */
    private void notifyLocationChanged(Location location) {

        if (location != null) {
            if ((lastLocation == null || location.distanceTo(lastLocation) >= 100)) {
                for (LocationTracker.OnLocationChangedListener listener : listeners) {
                    listener.onLocationChanged(location);
                }

                lastLocation = location;
            }
        }
    }

    public static void removeListener(OnLocationChangedListener listener) {
        if (instance != null) {
            instance.listeners.remove(listener);

            // Any removal cancels the pending GPS timeout, even when other listeners remain.
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }

            // Once the set is empty the client disconnects, updates stop and the instance is
            // dropped.
            if (instance.listeners.isEmpty()) {
                instance.apiClient.disconnect();
                instance.fusedClient.removeLocationUpdates(instance.locationCallback);

                instance = null;
            }
        }
    }

    /**
     * Analytics payload holding a single "type" entry that names the location event.
     */
    private static Bundle createBundle(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        return bundle;
    }

    public interface OnLocationChangedListener {
        void onLocationChanged(Location mock);
    }
}

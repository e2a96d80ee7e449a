/*
 * Reports whether GPS was activated as "yes" or "no", fixed when the event is constructed.
 */
package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;

public class GpsActivationEvent implements AnalyticsEvent {

    private final Bundle bundle = new Bundle();

    public GpsActivationEvent(boolean gpsActivated) {
        bundle.putString("GPSActivation", gpsActivated ? "yes" : "no");
    }

    @Override
    public String getName() {
        return "deviceGPSActivation";
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

}

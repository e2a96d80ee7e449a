/*
 * Adapts an AnalyticsError to the event interface: the constructor copies its source and message
 * into a Bundle once, and every event reports under the name "error".
 */
package com.brarera.iqos.main.analytics.errors;

import android.os.Bundle;

/**
 * The analytics event of one error: its source and message.
 */
public class AnalyticsEvent implements com.brarera.iqos.main.analytics.event.AnalyticsEvent {

    /**
     * Filled only in the constructor; getBundle returns this same Bundle, not a copy.
     */
    private final Bundle bundle = new Bundle();

    public AnalyticsEvent(AnalyticsError error) {
        bundle.putString("errorSource", error.getSource());
        bundle.putString("errorMessage", error.getMessage());
    }

    @Override
    public String getName() {
        return "error";
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }
}

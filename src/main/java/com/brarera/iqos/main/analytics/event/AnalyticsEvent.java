package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;

/**
 * One analytics event: its name and its parameters.
 */
public interface AnalyticsEvent {

    String getName();

    Bundle getBundle();
}

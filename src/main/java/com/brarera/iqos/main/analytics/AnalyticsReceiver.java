package com.brarera.iqos.main.analytics;

import com.brarera.iqos.main.analytics.event.AnalyticsEvent;
import com.brarera.iqos.main.application.IQOSApplication;

/**
 * Hands the analytics events posted on the app's event hub to the tracker.
 */
public class AnalyticsReceiver {

    public static void register(IQOSApplication application) {
        application.getEventBus().observe()
                .filter(event -> event instanceof AnalyticsEvent)
                .subscribe(event -> AnalyticsTracker.getInstance().trackEvent((AnalyticsEvent) event));
    }
}

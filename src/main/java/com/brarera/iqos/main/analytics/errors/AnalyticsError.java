package com.brarera.iqos.main.analytics.errors;

/**
 * An error reported to analytics: where it came from and what happened.
 */
public interface AnalyticsError {

    String getMessage();

    String getSource();
}

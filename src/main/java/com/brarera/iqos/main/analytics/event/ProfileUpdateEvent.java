/*
 * Reports a profile update as "profileUpdate" with no parameters; logEvent substitutes an empty
 * bundle.
 */
package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;

public class ProfileUpdateEvent implements AnalyticsEvent {

    @Override
    public String getName() {
        return "profileUpdate";
    }

    @Override
    public Bundle getBundle() {
        return null;
    }
}

/*
 * Reports the legal-age gate submit result as "Passed" or "Unpassed", fixed at construction.
 */
package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;

public class LegalAgeEvent implements AnalyticsEvent {

    private final Bundle bundle = new Bundle();

    public LegalAgeEvent(boolean submitResult) {
        bundle.putString("selectedLegalAgeSubmit", submitResult ? "Passed" : "Unpassed");
    }

    @Override
    public String getName() {
        return "gatewayLegalAge";
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }
}

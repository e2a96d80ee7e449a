/*
 * Reports a form login outcome as "success" or "failed" under "formLoginResult", fixed at
 * construction.
 */
package com.brarera.iqos.main.analytics.event;

import android.os.Bundle;

public class FormLoginEvent implements AnalyticsEvent{
    private final Bundle bundle = new Bundle();

    public FormLoginEvent(boolean successful) {
        String successfulResult = successful ? "success" : "failed";
        bundle.putString("formLoginResult", successfulResult);
    }

    @Override
    public String getName() {
        return "formLogin";
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }
}

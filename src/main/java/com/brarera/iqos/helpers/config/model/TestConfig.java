/*
 * Gson fills three string fields from JSON, each left null when its key is absent, and only
 * indicator_type has a getter.
 */
package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class TestConfig {

    private static final String TAG = "f";

    @SerializedName("test_guid")
    String testGuid;
    @SerializedName("video_test_guid")
    String videoTestGuid;
    @SerializedName("indicator_type")
    String indicatorType;

    public String getIndicatorType() {
        return indicatorType;
    }
}

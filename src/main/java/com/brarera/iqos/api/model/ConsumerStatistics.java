/*
 * Holds usage statistics for one consumer decoded from JSON. FirstLoginDate is typed as a Joda
 * DateTime and CsRawHistory as an int array, so decoding the date depends on how the Gson in use
 * handles DateTime. clone delegates to copy, which uses Object.clone, so copies are shallow.
 */
package com.brarera.iqos.api.model;

import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.Serializable;

import org.joda.time.DateTime;

@Instrumented
public class ConsumerStatistics implements Serializable, Cloneable {

    @SerializedName("ConsumerID")
    private String consumerId;

    @SerializedName("ExternalConsumerID")
    private String externalConsumerId;

    @SerializedName("IsTestUser")
    private Boolean isTestUser;

    @SerializedName("FirstLoginDate")
    private DateTime firstLoginDate;

    @SerializedName("CSAvg")
    private Integer csAvg;

    @SerializedName("CCInit")
    private Integer ccInit;

    @SerializedName("CCDashboard")
    private Integer ccDashboard;

    @SerializedName("CCCurrent")
    private Integer ccCurrent;

    @SerializedName("HSInit")
    private Integer hsInit;

    @SerializedName("HSDashboard")
    private Integer hsDashboard;

    @SerializedName("HSBle")
    private Integer hsBle;

    @SerializedName("HSManual")
    private Integer hsManual;

    /**
     * The array is shared between a statistics object and its copies, so a write to an element
     * shows in both.
     */
    @SerializedName("CsRawHistory")
    private int[] csRawHistory;

    @SerializedName("DefaultLocaleCode")
    private String defaultLocaleCode;

    public ConsumerStatistics copy() throws CloneNotSupportedException {
        return (ConsumerStatistics) super.clone();
    }

    public String getConsumerId() {
        return consumerId;
    }

    /**
     * Null-safe: an absent IsTestUser key yields false instead of an unboxing failure.
     */
    public boolean isTestUser() {
        return Boolean.TRUE.equals(isTestUser);
    }

    /**
     * Returns the same shallow copy as copy(), typed as Object, so callers must cast.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}

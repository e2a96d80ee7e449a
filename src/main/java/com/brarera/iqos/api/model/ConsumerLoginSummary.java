/*
 * Gson maps a login summary JSON object onto these fields using the names in the annotations. Only
 * the default locale code has an accessor, so the other fields are filled and carried only through
 * serialization.
 */
package com.brarera.iqos.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConsumerLoginSummary implements Serializable {

    @SerializedName("ConsumerID")
    private String consumerId;

    @SerializedName("ExternalConsumerID")
    private String externalConsumerId;

    @SerializedName("ValidSessionsCount")
    private Integer validSessionsCount;

    @SerializedName("FirstLoginDate")
    private String firstLoginDate;

    @SerializedName("LastLoginDate")
    private String lastLoginDate;

    /**
     * Counts are boxed Integers, so an absent key stays null instead of becoming zero. The TS
     * fields stay raw strings with no date parsing.
     */
    @SerializedName("CCCurrent")
    private Integer ccCurrent;

    @SerializedName("CCInit")
    private Integer ccInit;

    @SerializedName("CCPred")
    private Integer ccPred;

    @SerializedName("CSAvg")
    private Integer csAvg;

    @SerializedName("HSBle")
    private Integer hsBle;

    @SerializedName("HSInit")
    private Integer hsInit;

    @SerializedName("HSManual")
    private Integer hsManual;

    @SerializedName("HSBleTS")
    private String hsBleTs;

    @SerializedName("HSManualTS")
    private String hsManualTs;

    @SerializedName("CCCurrentTS")
    private String ccCurrentTs;

    @SerializedName("HSDashboard")
    private Integer hsDashboard;

    @SerializedName("CCDashboard")
    private Integer ccDashboard;

    @SerializedName("IsTestUser")
    private Boolean testUser;

    @SerializedName("DefaultLocaleCode")
    private String defaultLocaleCode;

    /**
     * Both lists start as null, and Gson replaces them only when the JSON carries a non-null array
     * for the key.
     */
    @SerializedName("CsRawHistory")
    private List<Integer> csRawHistory = null;

    @SerializedName("TobaccoBase")
    private List<Integer> tobaccoBase = null;

    public String getDefaultLocaleCode() {
        return defaultLocaleCode;
    }

    public void setDefaultLocaleCode(String defaultLocaleCode) {
        this.defaultLocaleCode = defaultLocaleCode;
    }
}

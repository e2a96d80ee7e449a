/*
 * Gson model of the soft-gate and force-update configuration. COUNTRY_LIST is typed Object so any
 * JSON shape is accepted, and getMarkets returns it. getLabel returns the FORCE_UPDATE_LINK
 * string, while the label maps come from getLabels and getForceUpdateTexts.
 */
package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SoftGateConfig {
    @SerializedName("COUNTRY_LIST")
    Object countryList;

    @SerializedName("SOFT_GATE_LABELS")
    HashMap<String,Object> softGateLabels;

    @SerializedName("HEALTH_WARNING")
    HashMap<String, Object> healthWarning;

    @SerializedName("FORCE_UPDATE_LABELS")
    HashMap<String, Object> forceUpdateLabels;

    @SerializedName("FORCE_UPDATE_LINK")
    String forceUpdateLink;

    public Object getMarkets() {
        return countryList;
    }

    public HashMap<String, Object> getLabels() {
        return softGateLabels;
    }

    public HashMap<String,Object> getHealthWarning() {
        return healthWarning;
    }

    public HashMap<String, Object> getForceUpdateTexts() {
        return forceUpdateLabels;
    }

    public String getLabel() {
        return forceUpdateLink;
    }
}

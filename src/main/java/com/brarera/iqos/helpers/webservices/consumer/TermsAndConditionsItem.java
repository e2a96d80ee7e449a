/*
 * Gson model of one terms-and-conditions entry, exposing only its trimmed code and its version
 * number.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import com.google.gson.annotations.SerializedName;

public class TermsAndConditionsItem {
    @SerializedName("ExternalTermAndConditionID")
    private Object externalTermAndConditionId;
    @SerializedName("Description")
    private String description;

    @SerializedName("Code")
    private String code;
    public String getCode() {
        // Strips surrounding whitespace; a missing Code stays null.
        if (code != null) {
            return code.trim();
        }
        return null;
    }

    @SerializedName("Text")
    private String text;

    @SerializedName("VersionNumber")
    private Integer versionNumber;

    public Integer getVersionNumber() {
        return versionNumber;
    }
}

/*
 * Gson model for a voucher eligibility reply, filled from the JSON keys named in the
 * SerializedName annotations; only the voucher code and the eligibility flag have getters.
 */
package com.brarera.iqos.helpers.webservices.diagnostic.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoucherEligibilityResponse {

    @SerializedName("Response_Message")
    private List<Object> responseMessage = null;
    @SerializedName("ReplacementChannel")
    private Object replacementChannel;
    @SerializedName("Eligibility")
    private Boolean eligibility;
    @SerializedName("ResultCode")
    private String resultCode;
    @SerializedName("VoucherCode")
    private String voucherCode;
    @SerializedName("EligibilityDueDate")
    private Object eligibilityDueDate;


    public String getVoucherCode() {
        return voucherCode;
    }

    /**
     * Boxed Boolean, so it is null when the reply has no Eligibility key.
     */
    public Boolean getEligibility() {
        return eligibility;
    }
}

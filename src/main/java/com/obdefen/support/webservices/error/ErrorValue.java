/*
 * Gson holder for the value string nested inside a service error message.
 */
package com.obdefen.support.webservices.error;

import com.google.gson.annotations.SerializedName;

class ErrorValue {

    @SerializedName("value")
    private String value;

    public String getValue() {

        return value;
    }
}

/*
 * Error body parsed from JSON with Gson. parse falls back to the HTTP status when the code is
 * missing, and describe renders the code with either the error string or the nested service
 * message.
 */
package com.obdefen.support.webservices.error;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class ErrorResponse {

    @SerializedName("code")  // code is not always returned as an error property
    private Integer code;

    @SerializedName("error")  // error is presented as a String in this response
    private String error;

    @SerializedName("serviceError")
    private ServiceError serviceError;

    public static ErrorResponse parse(final String json, final int errorCode) {

        final Gson gson = new Gson();
        final ErrorResponse errorResponse = GsonInstrumentation.fromJson(gson, json, ErrorResponse.class);

        if (errorResponse.code == null) {
            errorResponse.code = errorCode;
        }

        return errorResponse;
    }

    /**
     * Example: {"serviceError":{"message":{"value":"Bad"}}} parsed with 400 gives 400: Bad; with
     * neither error nor serviceError present it gives 400: null.
     */
    public String describe() {

        if (error == null) {
            return code + ": " + (serviceError == null ? null : serviceError.getMessage());
        } else {
            return code + ": " + error;
        }
    }
}

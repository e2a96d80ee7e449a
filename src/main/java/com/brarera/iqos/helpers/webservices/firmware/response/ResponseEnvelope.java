/*
 * Outer layer of the gateway reply: a numeric status code and a message string. getResultResponse
 * parses that string anew on every call, so callers that need the result twice should keep the
 * first one.
 */
package com.brarera.iqos.helpers.webservices.firmware.response;

import com.google.gson.annotations.SerializedName;
import com.brarera.iqos.helpers.config.JsonUtils;

public class ResponseEnvelope {
    @SerializedName("ResponseStatusCode")
    private Integer statusCode;

    @SerializedName("ResponseMessage")
    private String message;

    public Integer getStatusCode() {
        return statusCode;
    }

    // The message carries the result as an embedded JSON string
    public ResultResponse getResultResponse(){
        return JsonUtils.fromJson(message, ResultResponse.class);
    }
}

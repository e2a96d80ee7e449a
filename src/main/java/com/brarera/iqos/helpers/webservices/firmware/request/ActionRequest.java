/*
 * Gson shape of a forwarded call: the target path goes under UrlAction, its verb under HttpMethod,
 * and an optional nested body under RequestBody, which has no setter here.
 */
package com.brarera.iqos.helpers.webservices.firmware.request;

import com.google.gson.annotations.SerializedName;

public class ActionRequest{
    @SerializedName("UrlAction")
    private String urlAction;
    @SerializedName("HttpMethod")
    private String httpMethod;

    @SerializedName("RequestBody")
    private DeviceOperationBody requestBody;

    public void setUrlAction(String urltAction) {
        this.urlAction = urltAction;
    }

    public void setHttpMethod(String requestMethod) {
        this.httpMethod = requestMethod;
    }
}

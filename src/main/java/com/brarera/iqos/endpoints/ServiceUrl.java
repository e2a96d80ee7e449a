/*
 * Holds one URL read from a JSON "Url" field.
 */
package com.brarera.iqos.endpoints;

import com.google.gson.annotations.SerializedName;

public class ServiceUrl {

    @SerializedName("Url")
    private String url;

    public String getUrl() {
        return url;
    }
}

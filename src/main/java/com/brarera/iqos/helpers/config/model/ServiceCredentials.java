/*
 * Gson model of a client's credentials and its service URLs. The getters do not follow the field
 * names: getId returns client_id, getCode returns client_secret and getName returns
 * application_code. setClientSecret can replace the secret after deserialization.
 */
package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;
import com.brarera.iqos.services.ServiceUrls;

public class ServiceCredentials {

    @SerializedName("client_id")
    String clientId;

    @SerializedName("client_secret")
    String clientSecret;

    @SerializedName("services")
    ServiceUrls services;

    @SerializedName("application_code")
    String applicationCode;

    public String getId() {
        return clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getCode() {
        return clientSecret;
    }

    public ServiceUrls getServiceUrls() {
        return services;
    }

    public String getName() {
        return applicationCode;
    }
}

/*
 * Gson-mapped link record with a URL, an expiration time and an external media key. It is parsed
 * from JSON whose dates go through the OData date adapter.
 */
package com.brarera.iqos.helpers.links;

import com.brarera.iqos.main.webservices.odata.GsonODataDateAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class MediaLink {
    private static final String TAG = "a";

    @SerializedName("Url")
    private String url;

    @SerializedName("ExpirationDate")
    private DateTime expirationDate;

    @SerializedName("ExternalMediaKey")
    private String externalMediaKey;

    public static MediaLink fromJson(String json) {
        // A new Gson with the OData adapter registered for DateTime is built on every call.
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new GsonODataDateAdapter()).create();
        return gson.fromJson(json, MediaLink.class);
    }

    public String getUrl() {
        return url;
    }

    // A link that expires within the next five seconds counts as expired
    public boolean isExpired() {
        // Example: an expiration 4000 ms ahead gives 4000 < 5000, so the link already counts as
        // expired.
        return (expirationDate.getMillis() - System.currentTimeMillis()) < 5000L;
    }
}

/*
 * Gson model of a media item with MediaId, Url and ExpirationDate keys. Only the URL has a getter,
 * and the expiration is kept as an unparsed string.
 */
package com.brarera.iqos.main.webservices.media;

import com.google.gson.annotations.SerializedName;

public class MediaInfo {
    @SerializedName("MediaId")
    private String mediaId;

    @SerializedName("Url")
    private String url;

    @SerializedName("ExpirationDate")
    private String expirationDate;

    public String getUrl() {
        return url;
    }
}

/*
 * GET of a video's subtitle list as JSON from a full URL. Although it extends AuthWebService, its
 * config is neither secure, cacheable nor background, so sendRequest sends it without fetching a
 * token and no Authorization header is added.
 */
package com.brarera.iqos.helpers.webservices;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

public class SubtitleListRequest extends AuthWebService {

    public SubtitleListRequest(String subDomain, String photoId, String token, WebserviceCallback callback, Context context) {
        super(buildConfig(subDomain, photoId, token), callback, context);
    }

    private static RequestConfig buildConfig(String subDomain, String photoId, String token) {
        // The photo id and token go into the query string as given; for example, photoId 42 and
        // token t give "<host>/api/photo/subtitle/list?photo_id=42&token=t&format=json&raw".
        return new RequestConfig.RequestConfigBuilder()
                // The video host is a setting (system property video.host, a base URL); the builds' runs point it at this machine.
                .withFullUrl(System.getProperty("video.host", "https://" + subDomain + ".23video.com") + "/api/photo/subtitle/list" + "?photo_id=" + photoId + "&token=" + token + "&format=json&raw")
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withTimeoutMillis(7500).build();
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String,String> createCustomHeaders()  {

        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }
}

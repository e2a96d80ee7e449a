/*
 * GET to the media service's link endpoint, passing the media GUID as the MediaGuid parameter.
 * Because it is cacheable, it is sent once any unexpired token exists, even an anonymous one, and
 * that token goes in Authorization; the timeout is 7.5 seconds.
 */
package com.brarera.iqos.helpers.webservices;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.services.ServiceType;

import java.util.HashMap;
import java.util.Map;

public class MediaLinkRequest extends AuthWebService {

    private final String mediaGuid;

    public MediaLinkRequest(String mediaGuid, WebserviceCallback callback, Context context) {
        super(buildConfig(), callback, context);
        this.mediaGuid = mediaGuid;
    }

    private static RequestConfig buildConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.MEDIA)
                .withRelativeUrl("link")
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withCacheable(true)
                .withTimeoutMillis(7500).build();
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map createCustomHeaders() {
        return getCustomHeaders();
    }

    /**
     * Hook for subclasses; it returns null here, so this class supplies no custom headers.
     */
    protected HashMap<String, String> getCustomHeaders() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("MediaGuid", mediaGuid);
        return parameters;
    }

}

/*
 * Authenticated POST to the consumer service's ConsumerTermAndConditions path, sending term codes
 * as a JSON array with one shared version number and the anonymized consumer ID header, with a
 * 7.5-second timeout and the cacheable flag set. It builds the same body as
 * DeleteConsumerTermsRequest but uses POST and a primitive int version.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostConsumerTermsRequest extends AuthWebService {

    private static final String TAG = "a";

    /**
     * Must be non-null when createBody runs; an empty list posts "[]".
     */
    private ArrayList<String> codes;
    private int versionNumber;

    public PostConsumerTermsRequest(final ArrayList<String> codes, final int versionNumber,
                                    final WebserviceCallback callback, final Context context) {
        super(createConfig(), callback, context);
        this.codes = codes;
        this.versionNumber = versionNumber;
    }

    /**
     * Static because it runs in the super constructor call, before codes and versionNumber are
     * assigned.
     */
    private static RequestConfig createConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ConsumerTermAndConditions")
                .withMethod(WebserviceRequest.HttpMethod.POST)
                .withCacheable(true)
                .withTimeoutMillis(7500)
                .build();
    }

    @Override
    protected Object createBody() {
        // Builds one object per code: codes [X] and version 3 give
        // [{"Code":"X","VersionNumber":3}]; the version is an int, so the key is always present.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < codes.size(); i++) {
                JSONObject jb = new JSONObject();
                jb.put("Code", codes.get(i));
                jb.put("VersionNumber", versionNumber);
                jsonArray.put(jb);
            }
        } catch (JSONException ex) {
        }
        return jsonArray.toString();
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        final Map<String, String> headers = new HashMap<>();
        headers.put("c", getAnonymizedConsumerId());
        return headers;
    }
}

/*
 * Authenticated DELETE to the consumer service's ConsumerTermAndConditions path, sending the
 * listed term codes as a JSON array body with the anonymized consumer ID header, a 7.5-second
 * timeout and the cacheable flag set. The codes and version come in through the constructor and
 * are read only when createBody runs.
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

public class DeleteConsumerTermsRequest extends AuthWebService {

    private static final String TAG = "b";

    /**
     * Must be non-null when createBody runs; an empty list sends "[]".
     */
    private ArrayList<String> codes;
    private Integer versionNumber;

    public DeleteConsumerTermsRequest(final ArrayList<String> codes, final Integer versionNumber, final WebserviceCallback callback, final Context context) {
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
                .withMethod(WebserviceRequest.HttpMethod.DELETE)
                .withCacheable(true)
                .withTimeoutMillis(7500)
                .build();
    }

    @Override
    protected Object createBody() {
        // One object per code, all with the same version: codes [A, B] and version 2 give
        // [{"Code":"A","VersionNumber":2},{"Code":"B","VersionNumber":2}].
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < codes.size(); i++) {
                JSONObject jb = new JSONObject();
                jb.put("Code", codes.get(i));
                // With org.json, putting a null value removes the key, so a null versionNumber
                // leaves VersionNumber out of every object.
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

/*
 * Searches for locations near a point with one POST to SearchLocation on the location service. The
 * request is marked cacheable and has a 7500 ms read timeout. The point, distance, result count
 * and optional country go as request parameters, while the wanted attributes form the JSON body.
 */
package com.brarera.iqos.helpers.webservices.location;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchService extends AuthWebService {

    private double latitude;
    private double longitude;
    private int top;
    private int distance;
    private Set<String> attributes;
    private String country;

    public LocationSearchService(double latitude, double longitude, int top, int distance, Set<String> attributes, String country, WebserviceCallback callback, Context context) {
        super(buildRequestConfig(), callback, context);
        this.latitude = latitude;
        this.longitude = longitude;
        this.top = top;
        this.distance = distance;
        this.attributes = attributes;
        this.country = country;
    }

    private static RequestConfig buildRequestConfig() {
        return new RequestConfig.RequestConfigBuilder()
                .withMethod(WebserviceRequest.HttpMethod.POST)
                .withCacheable(true)
                .withServiceType(ServiceType.LOCATION)
                .withRelativeUrl("SearchLocation")

                .withTimeoutMillis(7500)
                .build();
    }

    @Override
    protected Object createBody() {

        JSONObject object = new JSONObject();
        JSONObject locationAttribute = new JSONObject();
        try {
            // A null attribute set builds no body, so nothing is written. An empty set still
            // yields a LocationAttribute object with no keys.
            if (attributes == null) {
                return null;
            }
            for (String attr : attributes) {
                // Each attribute becomes a key set to true: shop and cafe give LocationAttribute
                // {"shop":true,"cafe":true}.
                locationAttribute.put(attr, true);
            }
            object.put("LocationAttribute", locationAttribute);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        Map<String, String> map = new HashMap<>();
        // String.valueOf gives Java's double text: 45.5 gives 45.5, but 0.0001 gives 1.0E-4.
        map.put("latitude", String.valueOf(latitude));
        map.put("longitude", String.valueOf(longitude));
        map.put("distance", Integer.toString(distance));
        map.put("top", Integer.toString(top));
        // country is left out when it is null; the other four parameters are always sent.
        if (country != null) {
            map.put("country", country);
        }

        return map;
    }
}

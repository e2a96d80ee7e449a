/*
 * Builds an authenticated POST to the media service's "SignMediaUrlList" endpoint whose JSON body
 * lists the given file paths under "mediaName". The two constructors differ only in whether the
 * request is marked as background, which is passed into the shared configuration from
 * createConfig. The static getFlexibleEnvPath turns a bare file name into the one-element,
 * environment-prefixed path array that callers pass as fileNames.
 */
package com.brarera.iqos.helpers.webservices.media;

import android.content.Context;
import android.support.annotation.Keep;

import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
@Keep
public class SignMediaUrlList extends AuthWebService {
    /**
     * Every instance shares these settings and only the background flag varies: a cacheable POST
     * with a 7.5 second timeout.
     */
    private static RequestConfig createConfig(boolean background) {
        return new RequestConfig.RequestConfigBuilder()
                .withMethod(WebserviceRequest.HttpMethod.POST)
                .withServiceType(ServiceType.MEDIA)
                .withTimeoutMillis(7500)
                .withRelativeUrl("SignMediaUrlList")
                .withCacheable(true)
                .withBackground(background)
                .build();
    }

    String[] fileNames;

    /**
     * Same as the four-argument constructor with background set to false.
     */
    public SignMediaUrlList(String[] fileNames, WebserviceCallback mCallback, Context context) {
        this(fileNames, mCallback, context, false);
    }

    public SignMediaUrlList(String[] fileNames, WebserviceCallback mCallback, Context context, boolean background) {
        super(createConfig(background), mCallback, context);
        this.fileNames = fileNames;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }

    @Override
    protected Object createBody() {

        // For fileNames {"retail/prd/meta_configuration.json"} the body becomes
        // {"mediaName":["retail/prd/meta_configuration.json"]}, with array order following the
        // input array.
        JSONObject mainObject = new JSONObject();
        JSONArray filenames = new JSONArray();

        for (String mediaNameUrl: fileNames) {
            filenames.put(mediaNameUrl);
        }

        // The key is a constant and the value is an array, so the catch is not reached in
        // practice; if it were, the exception is only printed and the empty object is still sent.
        try {
            mainObject.put("mediaName", filenames);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSONObjectInstrumentation.toString(mainObject);
    }

    /**
     * Starts from "utility/", replaced by "retail/" on retail builds, then "alpha/" and "prd/" are
     * appended when their flags are set. For example, retail plus prd gives
     * "retail/prd/meta_configuration.json", and no flags give "utility/meta_configuration.json". A
     * null name returns null rather than an array.
     */
    @Keep
    public static String[] getFlexibleEnvPath(String mediaName) {
        if (mediaName == null) {
            return null;
        }
        String environment = "utility/";

        if (BuildFlags.isRetail()) {
            environment = "retail/";
        }

        if (BuildFlags.isAlpha()) {
            environment += "alpha/";
        }

        if (BuildFlags.isPrd()) {
            environment += "prd/";
        }

        return new String[]{environment + mediaName};
    }
}

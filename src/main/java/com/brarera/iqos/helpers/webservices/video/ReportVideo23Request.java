/*
 * Sends a batch of analytics records to the video reporting host as one asynchronous GET through
 * OkHttp. The JSON array given to the constructor is serialized only when send is called. The
 * outcome is only logged, with the URL on failure and a short request and response summary on
 * success.
 */
package com.brarera.iqos.helpers.webservices.video;

import com.obdefen.support.webservices.AbstractWebserviceManager;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.brarera.iqos.helpers.logging.DebugLogger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

@Instrumented
public class ReportVideo23Request extends AbstractWebserviceManager {
    /**
     * Held by reference, so any change made to the array before send is included in the request.
     */
    private JSONArray data;
    /**
     * Only the read timeout is set to 7.5 seconds; OkHttp's defaults apply to the connect and
     * write timeouts.
     */
    OkHttpClient client;

    /**
     * Builds the four-line summary that the success callback logs.
     */
    private String formatExchange(Request request, Response response) {
        StringBuilder sb = new StringBuilder();

        sb.append("URL: ").append(request.url().toString()).append("\n")
                .append("METHOD: ").append(request.method()).append("\n")
                .append("RESPONSE CODE: ").append(response.code()).append("\n")
                .append("RESPONSE BODY: ").append(response.body().toString()).append("\n");

        return sb.toString();
    }

    public ReportVideo23Request(JSONArray data) {
        this.data = data;
        client = new OkHttpClient.Builder()
                .readTimeout(7500, TimeUnit.MILLISECONDS)
                .build();
    }

    public void send() {
        // The whole JSON array travels URL-encoded in the 'data' query parameter of a GET, so a
        // larger batch gives a longer URL.
        // The video host is a setting (system property video.host), as for the subtitle list.
        HttpUrl.Builder builder = HttpUrl.parse(System.getProperty("video.host", "http://report.23video.com") + "/api/analytics/report/batch").newBuilder();
        builder.addQueryParameter("data", JSONArrayInstrumentation.toString(data));
        String url = builder.build().toString();

        okhttp3.Request request = new Request.Builder()
                .url(url)
                .build();

        OkHttpClient mClient = client;
        // client is always assigned in the constructor, so the New Relic instrumented newCall
        // branch is the one taken and the call is tracked.
        Call call = !(mClient instanceof OkHttpClient) ? mClient.newCall(request) : OkHttp3Instrumentation.newCall(mClient, request);
        // enqueue returns immediately; both callbacks run later on an OkHttp worker thread, not on
        // the caller's thread.
        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // The IOException itself is not logged and nothing is retried; only the URL is
                // recorded.
                DebugLogger.logError("ReportVideo23Request", call.request().url().toString());
            }

            @Override public void onResponse(Call call, Response response) {
                try {
                    DebugLogger.logNotice("ReportVideo23Request", formatExchange(call.request(), response));
                } finally {
                    response.close();
                }
            }
        });
    }
}

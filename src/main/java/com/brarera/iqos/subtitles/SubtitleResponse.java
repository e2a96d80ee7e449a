/*
 * Parses a JSON body that holds a "subtitles" array and looks up subtitle text by key.
 */
package com.brarera.iqos.subtitles;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

@Instrumented
public class SubtitleResponse {
    private static final String TAG = "b";


    @SerializedName("subtitles")
    List<Subtitle> subtitles;

    public static SubtitleResponse parse(String rawBody) {
        try {
            Gson gson = new Gson();
            // gson is always a Gson, so parsing goes through GsonInstrumentation.fromJson.
            SubtitleResponse parsed = !(gson instanceof Gson) ? gson.fromJson(rawBody, SubtitleResponse.class) : GsonInstrumentation.fromJson(gson, rawBody, SubtitleResponse.class);
            return parsed;
        }

        catch (Exception e) {
            // unparsable input yields null
        }
        return null;
    }

    /**
     * Returns the text of the first entry whose key matches, or null when the list is absent or
     * nothing matches. key must not be null, because equals is called on it.
     */
    public String getSubtitle(String key) {
        if (subtitles != null) {
            for (Subtitle st : subtitles) {
                if (key.equals(st.getKey())) return st.getText();
            }
        }
        return null;
    }
}

/*
 * Keeps one lazily created default Gson and parses JSON with it through GsonInstrumentation,
 * returning null instead of throwing when the text cannot be parsed.
 */
package com.brarera.iqos.main.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.lang.reflect.Type;

@Instrumented
public final class GsonHelper {
    private final static String tag = "a";

    private static Gson gson;

    private GsonHelper() {
    }

    /**
     * Built with default settings on the first call and reused afterwards.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    public static <T> T fromJson(String jsonText, Type type) {
        // parse json into the given type, null when it is malformed
        try {
            Gson gson = getGson();
            // Only JsonParseException is turned into null; any other exception propagates to the
            // caller.
            return !(gson instanceof Gson) ? gson.fromJson(jsonText, type) : GsonInstrumentation.fromJson(gson, jsonText, type);
        } catch (JsonParseException $ex) {
            return null;
        }
    }
}

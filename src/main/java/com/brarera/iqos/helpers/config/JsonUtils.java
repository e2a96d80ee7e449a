/*
 * Wraps one lazily created default Gson. Because gson is always a Gson instance, the instanceof
 * tests always route calls through the GsonInstrumentation wrappers. The parsing helpers turn a
 * JsonParseException into null.
 */
package com.brarera.iqos.helpers.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.lang.reflect.Type;

@Instrumented
public final class JsonUtils {
    private static final String TAG = "e";

    private static Gson gson;

    private JsonUtils() {
    }

    public static Gson getGson() {
        if (gson == null) gson = new GsonBuilder().create();
        return gson;
    }

    /**
     * Converts between object shapes by serializing o to JSON and parsing that text as the target
     * type, for example turning a parsed Map into a model class. Only parse failures yield null.
     */
    public static <T> T convertValue(Object o, Type cls) {
        try {
            Gson gson = getGson();
            String tmpV = (!(gson instanceof Gson) ? gson.toJson(o) : GsonInstrumentation.toJson(gson, o));
            return (!(gson instanceof Gson) ? gson.fromJson(tmpV, cls) : GsonInstrumentation.fromJson(gson, tmpV, cls));
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            Gson gson = getGson();
            return (!(gson instanceof Gson) ? gson.fromJson(json, clazz) : GsonInstrumentation.fromJson(gson, json, clazz));
        } catch (JsonParseException e) {
            return null;
        }
    }


    public static <T> T fromJsonType(String json, Type type) {
        try {
            Gson gson = getGson();
            return (!(gson instanceof Gson) ? gson.fromJson(json, type) : GsonInstrumentation.fromJson(gson, json, type));
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Unlike the parsing helpers, this catches nothing.
     */
    public static String toJson(Object loginData) {
        Gson gson = getGson();
        return (!(gson instanceof Gson) ? gson.toJson(loginData) : GsonInstrumentation.toJson(gson, loginData));
    }

}

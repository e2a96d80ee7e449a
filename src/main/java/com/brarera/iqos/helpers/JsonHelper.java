/*
 * Converts between JSON and objects with a Gson instance that parses DateTime fields through the
 * OData date adapter. A fresh instance is built on each call and routed through the
 * instrumentation wrapper.
 */
package com.brarera.iqos.helpers;

import com.brarera.iqos.main.webservices.odata.GsonODataDateAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.joda.time.DateTime;

@Instrumented
public final class JsonHelper {

	private static final String TAG = "c";

	private JsonHelper() {
	}

	public static Gson createGson() {
		return new GsonBuilder().registerTypeAdapter(DateTime.class, new GsonODataDateAdapter()).create();
	}

	/**
	 * Returns null instead of throwing when Gson reports a JsonParseException; other exceptions
	 * pass through.
	 */
	public static <T> T fromJson(String json, Class<T> type) {
		try {

			Gson gson = createGson();
			return gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, type) : gson.fromJson(json, type);

		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJson(Object src) {
		Gson gson = createGson();
		return gson instanceof Gson ? GsonInstrumentation.toJson(gson, src) : gson.toJson(src);

	}
}

/*
 * Gson adapter that maps Joda DateTime values to and from OData date strings, delegating both
 * directions to ODataDates. It implements the raw interfaces, so it only works when registered for
 * DateTime.
 */
package com.brarera.iqos.main.webservices.odata;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class GsonODataDateAdapter implements JsonDeserializer, JsonSerializer {

    private static final String TAG = "GsonODataDateAdapter";

    @Override
    public JsonElement serialize(final Object src, final Type type,
                                 final JsonSerializationContext context) {
        // This cast throws ClassCastException if the adapter is registered for any type other than
        // DateTime.
        return this.toJsonElement((DateTime) src, type, context);
    }

    @Override
    public Object deserialize(final JsonElement json, final Type type,
                              final JsonDeserializationContext context) {
        return this.fromJsonElement(json, type, context);
    }

    public JsonElement toJsonElement(DateTime src, final Type type, final JsonSerializationContext context) {
        return new JsonPrimitive(ODataDates.format(src));
    }

    /**
     * Any exception from reading or parsing is wrapped in JsonParseException. A string that
     * ODataDates cannot parse returns null rather than throwing, so such a field deserializes to
     * null instead of failing.
     */
    public DateTime fromJsonElement(final JsonElement json, final Type type, final JsonDeserializationContext context) {
        try {
            return ODataDates.parse(json.getAsString());
        } catch (final Exception e) {
            throw new JsonParseException(e);
        }

    }
}

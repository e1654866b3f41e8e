/*
 * Gson adapter that treats JSON null and the empty string as the same value. A JSON null reads as
 * an empty string, and an empty string writes as a null element. Other values pass through as
 * plain string primitives.
 */
package com.cyletec.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

@Deprecated
public class StringGsonAdapter implements JsonSerializer<String>, JsonDeserializer<String> {
    @Override
    public final String deserialize(final JsonElement json,
                                    final Type typeOfT,
                                    final JsonDeserializationContext context) {
        return JsonNull.INSTANCE.equals(json) ? "" : json.getAsString();
    }

    @Override
    public final JsonElement serialize(final String src,
                                       final Type typeOfSrc,
                                       final JsonSerializationContext context) {
        return src.isEmpty() ? null : new JsonPrimitive(src);
    }
}

/*
 * Gson adapter that writes a ZoneId as its ID string and reads it back with ZoneId.of, mapping
 * null, and JSON null on input, to null.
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
import java.time.ZoneId;

@Deprecated
public class ZoneIdAdapter implements JsonSerializer<ZoneId>, JsonDeserializer<ZoneId> {

    @Override
    public final JsonElement serialize(ZoneId jsonValue, Type typeOfSource,
            JsonSerializationContext context) {
        return jsonValue == null ? null : new JsonPrimitive(jsonValue.getId());
    }

    @Override
    public final ZoneId deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) {
        // ZoneId.of throws DateTimeException for an unknown or malformed ID, and this method does
        // not catch it.
        return json == null || JsonNull.INSTANCE.equals(json) ? null : ZoneId.of(json.getAsString());
    }

}

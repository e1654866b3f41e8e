/*
 * Gson adapter for Integer color values. It reads a JSON string through ColorConverter.parseColor
 * and writes the Integer back as a hex string through ColorHexConverter.toHex.
 */
package com.cyletec.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

@Deprecated
public class ColorJsonAdapter implements JsonDeserializer<Integer>, JsonSerializer<Integer> {
    @Override
    public final Integer deserialize(final JsonElement json, final Type typeOfT,
        final JsonDeserializationContext context) {
        try {
            // Objects, arrays and JSON null are not primitives, so they deserialize to null
            // instead of a color. A string the parser rejects with NumberFormatException is
            // rethrown as a JsonParseException.
            return json.isJsonPrimitive() ? ColorConverter.parseColor(json.getAsString()) : null;
        } catch (NumberFormatException e) {
            throw new JsonParseException("property is a color", e);
        }
    }

    @Override
    public final JsonElement serialize(final Integer src, final Type typeOfSrc,
        final JsonSerializationContext context) {
        return new JsonPrimitive(ColorHexConverter.toHex(src));
    }
}

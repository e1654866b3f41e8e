/*
 * Gson adapter for any Number subtype; it reads values through the context's normal handling and
 * writes null in place of null or zero values.
 */
package com.cyletec.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serializes numbers, skipping {@code null} and zero values.
 *
 * @deprecated no longer recommended.
 */
@Deprecated
public class NumberJsonAdapter<T extends Number> implements JsonSerializer<T>, JsonDeserializer<T> {

    @Override
    public final T deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        return context.deserialize(json, typeOfT);
    }

    @Override
    public final JsonElement serialize(final T src, final Type typeOfSrc, final JsonSerializationContext context) {
        // The check uses doubleValue, so 0, 0L and -0.0 all give null, while 0.5 or NaN is written
        // as a primitive.
        return src == null || src.doubleValue() == 0 ? null : new JsonPrimitive(src);
    }
}

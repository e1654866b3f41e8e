/*
 * Gson adapter between Instant and a JSON number of epoch milliseconds. A missing element or JSON
 * null reads as null, and a null Instant writes null.
 */
package com.cyletec.internal;

import androidx.annotation.Nullable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.Instant;

/**
 * Parsing instances of {@link Instant} as epoch milliseconds
 */
@Deprecated
public class InstantAdapter implements JsonSerializer, JsonDeserializer {

    @Override
    @Nullable
    public final Object deserialize(@Nullable JsonElement element, @Nullable Type type, @Nullable JsonDeserializationContext context) {
        // 1500 reads as one and a half seconds after the epoch. A string that is not a number, an
        // object or an array makes getAsLong throw rather than return null.
        return element == null || JsonNull.INSTANCE.equals(element) ? null : Instant.ofEpochMilli(element.getAsLong());
    }

    @Override
    @Nullable
    public final JsonElement serialize(@Nullable Object value, @Nullable Type type, @Nullable JsonSerializationContext context) {
        // The cast throws ClassCastException for any non-Instant value. toEpochMilli drops
        // sub-millisecond precision.
        Instant instant = (Instant) value;
        return instant == null ? null : new JsonPrimitive(instant.toEpochMilli());
    }
}

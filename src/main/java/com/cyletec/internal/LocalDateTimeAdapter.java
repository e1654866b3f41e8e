/*
 * Gson adapter that converts between LocalDateTime and epoch milliseconds in the device's default
 * time zone. A missing or JSON null value reads as null.
 */
package com.cyletec.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

@Deprecated
public class LocalDateTimeAdapter
        implements JsonSerializer, JsonDeserializer {
    @Override
    public final Object deserialize(JsonElement json, java.lang.reflect.Type typeOfT,
                                    JsonDeserializationContext context) {
        // Example: 0 read in a UTC zone gives 1970-01-01T00:00, while the same number gives a
        // different local time in another zone. Values therefore round-trip only when both sides
        // use the same zone.
        return (json != null && !JsonNull.INSTANCE.equals(json)) ?
                Instant
                        .ofEpochMilli(json.getAsLong())
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime() :
                null;
    }

    @Override
    public final JsonElement serialize(Object src, java.lang.reflect.Type typeOfSrc,
                                       JsonSerializationContext context) {
        // For a local time that a clock change skips or repeats, atZone shifts it or picks the
        // earlier offset. Such times do not round-trip exactly.
        LocalDateTime time = (LocalDateTime) src;
        return time == null ?
                null :
                new JsonPrimitive(
                        time
                                .atZone(ZoneId.systemDefault())
                                .toInstant()
                                .toEpochMilli());
    }
}

/*
 * Gson serializer and deserializer pair for LocalTime sharing one formatter; both sides return
 * null for null input, and the deserializer also returns null for input that isn't a JSON
 * primitive.
 */
package com.cyletec.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;

/**
 * GSON type adapter for {@link LocalTime} in the form HH:mm with optional seconds.
 */
@SuppressWarnings("removal")
@Deprecated
public class LocalTimeGsonAdapter implements JsonSerializer<LocalTime>, JsonDeserializer<LocalTime> {
    /**
     * Seconds are optional when parsing, so "09:05" and "09:05:30" are both read. When formatting,
     * the optional part is always printed because a LocalTime always has seconds, so 09:05 is
     * written as "09:05:00"; fractions of a second are dropped.
     */
    private static final DateTimeFormatter TIME_FORMATTER = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ofPattern("HH:mm"))
            .optionalStart()
            .appendPattern(":ss")
            .optionalEnd()
            .toFormatter();

    @Override
    public final JsonElement serialize(
            LocalTime src, Type typeOfSrc, JsonSerializationContext context
    ) {
        JsonElement output = null;
        if (src != null) {
            output = new JsonPrimitive(TIME_FORMATTER.format(src));
        }
        return output;
    }

    @Override
    public final LocalTime deserialize(
            JsonElement json, Type typeOfT, JsonDeserializationContext context
    ) {
        LocalTime localTime = null;
        if (json != null && json.isJsonPrimitive()) {
            // A primitive that doesn't match the pattern, for example "9:5", makes LocalTime.parse
            // throw DateTimeParseException, which is not caught here.
            localTime = LocalTime.parse(json.getAsString(), TIME_FORMATTER);
        }
        return localTime;
    }
}

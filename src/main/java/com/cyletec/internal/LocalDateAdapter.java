/*
 * Converts LocalDate values to and from Gson JSON strings written as year, month and day joined by
 * hyphens.
 */
package com.cyletec.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@Deprecated
public class LocalDateAdapter implements JsonSerializer, JsonDeserializer {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // Any non-primitive element, including JSON null, yields null; a string in another pattern
        // throws DateTimeParseException.
        return jsonElement.isJsonPrimitive() ? LocalDate.parse(jsonElement.getAsString(), DATE_FORMAT) : null;
    }

    @Override
    public final JsonElement serialize(Object object, Type type, JsonSerializationContext jsonSerializationContext) {
        // The cast throws ClassCastException for anything but a LocalDate; a null date gives a
        // null element.
        LocalDate date = (LocalDate) object;
        return date != null ? new JsonPrimitive(DATE_FORMAT.format(date)) : null;
    }
}

/*
 * Gson serializer and deserializer for List<T>: serializing returns null in place of a null or
 * empty list and hands any other list to the context, while deserializing passes the element and
 * target type to the context unchanged.
 */
package com.cyletec.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

/**
 * List adapter that serializes null or empty lists as null.
 * @deprecated
 */
@Deprecated
public class NullForEmptyListAdapter<T> implements JsonSerializer<List<T>>, JsonDeserializer<List<T>> {


    @Override
    public final JsonElement serialize(final List<T> source, final Type typeOfSource, final JsonSerializationContext context) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        return context.serialize(source);
    }

    @Override
    public final List<T> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        return context.deserialize(json, typeOfT);
    }
}

package com.cyletec.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Map adapter that serializes null or empty maps as null.
 * @deprecated
 */
@Deprecated
public class JsonMapAdapter<K, V> implements JsonSerializer<Map<K, V>>, JsonDeserializer<Map<K, V>> {

    @Override
    public final JsonElement serialize(final Map<K, V> source, final Type typeOfSource, final JsonSerializationContext context) {
        // An empty map is written the same way as a null one.
        if (source == null || source.isEmpty()) {
            return null;
        }
        return context.serialize(source);
    }

    @Override
    public final Map<K, V> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        return context.deserialize(json, typeOfT);
    }
}

/*
 * Converts ParentPoiType to and from Gson JSON strings for object mapping.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.ParentPoiType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A Type Adapter for Object mapping of ParentPoiType.
 */
@Deprecated
public class ParentPoiTypeAdapter implements JsonDeserializer<ParentPoiType>,
    JsonSerializer<ParentPoiType> {

  @Override
  public final ParentPoiType deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) {
    // Null, JSON null or text naming no constant all fall back to ParentPoiType.UNKNOWN instead of
    // failing the whole parse.
    if (json != null && !JsonNull.INSTANCE.equals(json)) {
      try {
        return ParentPoiType.valueOf(json.getAsString());
      } catch (IllegalArgumentException ignored) {
      }
    }
    return ParentPoiType.UNKNOWN;
  }

  @Override
  public final JsonElement serialize(ParentPoiType src, Type typeOfSrc,
                                     JsonSerializationContext context) {
    // Written with toString while reading uses valueOf, so a value reads back as itself only when
    // its toString equals the constant name.
    return new JsonPrimitive(src.toString());
  }
}

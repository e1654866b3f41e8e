/*
 * Reads a collection of enum constants from JSON given either as one comma-separated string or as
 * an array of strings. Jackson first calls createContextual with the annotated property. That
 * returns a new instance bound to the collection's element type, and deserialize then uses that
 * type for both input shapes.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public final class EnumCollectionDeserializer<T extends Enum<T>> extends
    JsonDeserializer<Collection<T>>
    implements ContextualDeserializer {

  private final JavaType valueType;

  /**
   * Leaves valueType null, and deserialize dereferences it, so only instances returned by
   * createContextual can be used to read.
   */
  private EnumCollectionDeserializer() {
    this(null);
  }

  private EnumCollectionDeserializer(final JavaType valueType) {
    this.valueType = valueType;
  }

  @Override
  public final Collection<T> deserialize(
      final JsonParser jsonParser, final DeserializationContext deserializationContext)
      throws IOException {
    final Collection<T> enumValues;
    final JsonToken currentToken = jsonParser.getCurrentToken();

    if (JsonToken.VALUE_STRING == currentToken) {
      // "enumValue1,enumValue2,enumValue3"
      final var enumStrings = jsonParser.getText().split(",");
      enumValues =
          Arrays.stream(enumStrings)
              .map(string -> EnumJson.enumFromString((Class<T>) valueType.getRawClass(), string))
              .collect(Collectors.toList());
    } else if (JsonToken.START_ARRAY == currentToken) {
      // [ "enumValue1", "enumValue2", "enumValue3" ...]
      final var deserializeType =
          TypeFactory.defaultInstance().constructCollectionType(List.class, valueType);
      // Arrays are read as a List of the element type, so each element goes through Jackson's
      // deserializer for that type rather than through EnumJson.
      enumValues = deserializationContext.readValue(jsonParser, deserializeType);
    } else {
      throw JsonMappingException.from(jsonParser, "not a string or array value");
    }
    return enumValues;
  }

  @Override
  public final JsonDeserializer<?> createContextual(
      final DeserializationContext deserializationContext, final BeanProperty beanProperty) {
    // Takes the first type parameter of the property's declared type, e.g. Color for a
    // Collection<Color> field.
    final var valueType = beanProperty.getType().containedType(0);
    return new EnumCollectionDeserializer<>(valueType);
  }
}

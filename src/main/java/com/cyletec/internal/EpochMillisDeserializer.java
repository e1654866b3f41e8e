/*
 * Turns a JSON epoch-millisecond number into a LocalDateTime in the JVM's default time zone.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;

public class EpochMillisDeserializer extends JsonDeserializer {

  @Override
  public final Object deserialize(JsonParser parser, DeserializationContext ctxt)
      throws IOException {
    // longValue() returns 0 for non-numeric nodes, so a text value yields the epoch instant; for
    // example, 0 in a UTC zone gives 1970-01-01T00:00.
    var node = parser.getCodec().<JsonNode>readTree(parser);
    return Instant.ofEpochMilli(node.longValue())
        .atZone(ZoneId.systemDefault())
        .toLocalDateTime();
  }
}

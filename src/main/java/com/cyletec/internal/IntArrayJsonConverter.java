/*
 * Serializes int arrays to JSON array text and parses them back with the supplied Jackson mapper.
 * Each processing failure is reported through errorLogger, and then a fallback result is returned
 * instead of an exception.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Converts int arrays to and from JSON array strings
 */
public class IntArrayJsonConverter {
  private final ObjectMapper mapper;
  private final MetricsSink2 errorLogger;

  public IntArrayJsonConverter(ObjectMapper mapper,
                               MetricsSink2 errorLogger) {
    this.mapper = mapper;
    this.errorLogger = errorLogger;
  }

  public final String toJson(final int[] elements) {
    try {
      return mapper.writeValueAsString(elements);
    } catch (final JsonProcessingException parsingException) {
      // On a write failure the caller gets null, so callers must handle a missing string.
      errorLogger(parsingException, "Error while writing int array as json array string", int[].class);
      return null;
    }
  }

  public final int[] fromJson(final String jsonString) {
    if (jsonString == null) {
      // A null input gives null, while unparsable text gives an empty array below, so callers can
      // tell the two cases apart.
      return null;
    } else {
      try {
        return mapper.readValue(jsonString, int[].class);
      } catch (JsonProcessingException e) {
        errorLogger(e, "Error while parsing from json array string to int array", int[].class);
        return new int[0];
      }
    }
  }

  private void errorLogger(JsonProcessingException e, String message, Class type) {
    // The factory result is cast to a parsing-metric builder and passed, with the target type and
    // the sink, to ErrorReporter.
    ParsingErrorMetric.Builder errorBuilder = (ParsingErrorMetric.Builder) JsonErrorFactory.create(e, message);
    ErrorReporter.reportError(errorBuilder, type, errorLogger);
  }
}

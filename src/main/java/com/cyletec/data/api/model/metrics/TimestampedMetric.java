/*
 * Pairs a metric with the instant it was recorded so both can be written and read as one flat JSON
 * object. The metric's own properties sit next to a "timestamp" property that the project's
 * InstantSerializer writes.
 */
package com.cyletec.data.api.model.metrics;

import com.cyletec.data.json.InstantSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;

import net.jcip.annotations.Immutable;

/**
 * Add-on to metrics containing the time of creation.
 */
@Immutable
public class TimestampedMetric {

  @JsonUnwrapped
  private final Metric metric;

  @JsonProperty("timestamp")
  @JsonSerialize(using = InstantSerializer.class)
  private final Instant timestamp;

  /**
   * Jackson's fallback: an UnclassifiedError with message "Unexpected error" and comment "Failure
   * to deserialize metric", timestamped at the epoch, so a metric that failed to read still yields
   * an object.
   */
  private TimestampedMetric() {
    this(((UnclassifiedError.Builder) new UnclassifiedError.Builder("Unexpected error", null).setMessage("Failure to deserialize metric")).build(), Instant.EPOCH);
  }

  public TimestampedMetric(Metric metric, Instant timestamp) {
    this.metric = metric;
    this.timestamp = timestamp;
  }
}

/*
 * Jackson response wrapper that exposes the departure board read from the JSON "data" field and
 * ignores any other fields.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.routing.DepartureBoard;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DepartureBoardResponse extends BaseRecord {

  @JsonProperty("data")
  private final DepartureBoard departureBoard = null;

  /**
   * No-arg constructor for the deserializer; it delegates to the public constructor, whose int
   * argument is unused.
   */
  private DepartureBoardResponse() {
    this(0);
  }

  public DepartureBoardResponse(int ignored) {
  }

  public final DepartureBoard getDepartureBoard() {
    return departureBoard;
  }
}

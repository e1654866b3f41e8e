/*
 * Lists the real-time states a trip stop can report, each read and written in JSON under its own
 * name.
 */
package com.cyletec.model.domain.routing;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Enumeration describing the real-time status of a stop.
 */
public enum TripStopStatus {
  /**
   * Keep this order: TripStop parcels the ordinal, so reordering constants changes how parcelled
   * stops are read back.
   */
  @JsonProperty("PLANNED")
  PLANNED,
  @JsonProperty("CANCELLED")
  CANCELLED,
  @JsonProperty("BEGIN_PARTIAL_CANCELLATION")
  BEGIN_PARTIAL_CANCELLATION,
  @JsonProperty("END_PARTIAL_CANCELLATION")
  END_PARTIAL_CANCELLATION,
  @JsonProperty("NOT_SERVICED")
  NOT_SERVICED,
  /**
   * Unknown JSON values map here only when the mapper enables reading unknown enum values as the
   * default.
   */
  @JsonProperty("UNPLANNED")
  @JsonEnumDefaultValue
  UNPLANNED
}

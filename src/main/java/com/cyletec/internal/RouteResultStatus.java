package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Statuses known to the Routing-API. The default value set to
 * {@link RouteResultStatus#UNKNOWN_ERROR}.
 */
public enum RouteResultStatus {

  /** Something bad has happened; the request could not be processed. */
  @JsonEnumDefaultValue
  @JsonProperty("UNKNOWN_ERROR")
  UNKNOWN_ERROR,

  /** Indicates the response contains a valid result. */
  @JsonProperty("OK")
  OK,

  /** At least one of the locations specified in the request's origin, destination,
   * or waypoints could not be geocoded. */
  @JsonProperty("NOT_FOUND")
  NOT_FOUND,

  /** Indicates that no route could be found between the origin and destination. */
  @JsonProperty("ZERO_RESULTS")
  ZERO_RESULTS,

  /** Indicates maximum amount of waypoints was exceeded. */
  @JsonProperty("MAX_WAYPOINTS_EXCEEDED")
  MAX_WAYPOINTS_EXCEEDED,

  /** Indicates maximum route length has been exceeded. */
  @JsonProperty("MAX_ROUTE_LENGTH_EXCEEDED")
  MAX_ROUTE_LENGTH_EXCEEDED,

  /** Invalid or missing parameter. */
  @JsonProperty("INVALID_REQUEST")
  INVALID_REQUEST,

  /** Quota exceeded. */
  @JsonProperty("OVER_QUERY_LIMIT")
  OVER_QUERY_LIMIT,

  /** The request was denied, generally because of lack of a "key". */
  @JsonProperty("REQUEST_DENIED")
  REQUEST_DENIED,

  /** This is an "INVALID_REQUEST" for diverting parties. */
  @JsonProperty("INVALID_POI")
  INVALID_POI,

  /** This is an "INVALID_REQUEST" for diverting parties. */
  @JsonProperty("INVALID_DEPARTURE_POI")
  INVALID_DEPARTURE_POI,

  /** This is an "INVALID_REQUEST" for diverting parties. */
  @JsonProperty("INVALID_ARRIVAL_POI")
  INVALID_ARRIVAL_POI,

  /** This is an "INVALID_REQUEST" for diverting parties. */
  @JsonProperty("INVALID_VIA_POI")
  INVALID_VIA_POI
}

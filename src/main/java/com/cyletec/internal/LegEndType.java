/*
 * Names the two ends of a leg, each written to JSON under its own upper-case name.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum LegEndType {

  @JsonProperty("DEPARTURE") DEPARTURE,
  @JsonProperty("ARRIVAL") ARRIVAL
}

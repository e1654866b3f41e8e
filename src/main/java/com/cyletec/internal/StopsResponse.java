/*
 * Jackson wrapper for a list of stops read from the JSON "data" field; unknown fields are ignored.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.routing.Stop;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class StopsResponse extends BaseRecord {

  @JsonProperty("data")
  private final List<Stop> stops = new ArrayList<>();

  private StopsResponse() {
    this(0);
  }

  public StopsResponse(int ignored) {
  }

  public final List<Stop> getStops() {
    return Collections.unmodifiableList(stops);
  }
}

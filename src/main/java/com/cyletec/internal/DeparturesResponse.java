package com.cyletec.internal;

import com.cyletec.model.domain.routing.Departure;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Wraps the "data" array of departures. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DeparturesResponse extends BaseRecord {

  @JsonProperty("data")
  private final List<Departure> departures = new ArrayList<>();

  /**
   * Used by Jackson. The list starts empty, so a response without "data" yields no departures.
   */
  private DeparturesResponse() {
  }

  public final List<Departure> getDepartures() {
    return Collections.unmodifiableList(departures);
  }
}

/*
 * Holds two modification timestamps, one for transit nodes and one for sensing regions, as epoch
 * longs. TimestampJson converts them to and from JSON, and unknown JSON keys are ignored. The
 * public constructor gives zero for both, so only Jackson produces non-zero values.
 */
package com.cyletec.internal;

import com.cyletec.data.json.TimestampJson;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.jcip.annotations.Immutable;

/**
 * Modification timestamps of the transit nodes and the sensing regions.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModificationState {

  /**
   * TimestampJson converts between the JSON form and this long, in both directions.
   */
  @JsonProperty("transitNodesModified")
  @JsonDeserialize(using = TimestampJson.Deserializer.class)
  @JsonSerialize(using = TimestampJson.Serializer.class)
  private final long transitNodesModified;

  @JsonProperty("sensingRegionModified")
  @JsonDeserialize(using = TimestampJson.Deserializer.class)
  @JsonSerialize(using = TimestampJson.Serializer.class)
  private final long sensingRegionModified;

  /**
   * Used by Jackson.
   */
  private ModificationState() {
    // Jackson creates the object through this constructor and then sets the annotated fields from
    // JSON.
    this(0);
  }

  /**
   * The argument has no effect; both timestamps start at 0L.
   */
  public ModificationState(int ignored) {
    this.transitNodesModified = 0L;
    this.sensingRegionModified = 0L;
  }

  /**
   * Gets the {@link #sensingRegionModified}.
   *
   * @return {@link #sensingRegionModified}
   */
  public final long getSensingRegionModified() {
    return sensingRegionModified;
  }

  /**
   * Gets the {@link #transitNodesModified}.
   *
   * @return {@link #transitNodesModified}
   */
  public final long getTransitNodesModified() {
    return transitNodesModified;
  }
}

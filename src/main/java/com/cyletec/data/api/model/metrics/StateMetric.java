/*
 * Records whether something is ACTIVE, INACTIVE or UNKNOWN, serialized under the type name STATE.
 * The Builder fixes the state when it is constructed and passes it to the metric unchanged.
 */
package com.cyletec.data.api.model.metrics;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import net.jcip.annotations.Immutable;

@Immutable
@JsonTypeName("STATE")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class StateMetric extends Metric {

  @JsonProperty("state")
  private final State state;

  /**
   * Since UNKNOWN is the default here, NON_DEFAULT leaves an UNKNOWN state out of the JSON.
   */
  private StateMetric() {
    this(null, State.UNKNOWN);
  }

  StateMetric(final String comment, final State state) {
    super(MetricType.STATE, comment);
    this.state = state;
  }

  public enum State {

    @JsonProperty("ACTIVE")
    ACTIVE,

    @JsonProperty("INACTIVE")
    INACTIVE,

    /**
     * Unrecognised names are read as UNKNOWN only when the mapper enables
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE; otherwise Jackson rejects them.
     */
    @JsonProperty("UNKNOWN")
    @JsonEnumDefaultValue
    UNKNOWN
  }

  public static final class Builder extends BaseBuilder<Builder> {

    private final State state;

    /**
     * No null check; a null state is passed straight to the metric.
     */
    public Builder(final State state) {
      this.state = state;
    }

    @NonNull
    public final StateMetric build() {
      return new StateMetric(comment, state);
    }
  }
}

/*
 * Records receipt of a push notification about a fact as an immutable JSON metric with type
 * FACT_PUSH_NOTIFICATION and a fact label. The label must be given to the Builder's constructor,
 * and build() joins it with the builder's comment.
 */
package com.cyletec.data.api.model.metrics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import net.jcip.annotations.Immutable;

/**
 * Record of receiving a fact-oriented push notification.
 */
@Immutable
@JsonTypeName(value = "FACT_PUSH_NOTIFICATION")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class FactPushNotification extends Metric {

  /**
   * An empty string when absent from the read JSON, through the no-arg constructor.
   */
  @JsonProperty("factLabel")
  private final String factLabel;

  private FactPushNotification() {
    this(null, "");
  }

  FactPushNotification(String comment, String factLabel) {
    super(MetricType.FACT_PUSH_NOTIFICATION, comment);
    this.factLabel = factLabel;
  }

  public static final class Builder extends BaseBuilder<Builder> {

    private final String factLabel;

    /**
     * The label is final, so one builder always yields metrics with the same label.
     */
    public Builder(String factLabel) {
      this.factLabel = factLabel;
    }

    public final FactPushNotification build() {
      // The comment comes from BaseBuilder and stays null unless a setter assigned it.
      return new FactPushNotification(comment, factLabel);
    }
  }
}

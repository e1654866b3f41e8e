/*
 * Root of the metric hierarchy: every metric has a MetricType and an optional comment, and JSON
 * reading picks the concrete class from the "type" property. MetricType lists every type name used
 * in the JSON. Subclasses pass their fixed type to the public constructor, and their builders
 * extend the self-typed BaseBuilder, which holds the shared comment.
 */
package com.cyletec.data.api.model.metrics;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import net.jcip.annotations.Immutable;

@Immutable
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Metric.class, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(CampaignMetric.class),
    @JsonSubTypes.Type(CampaignPushNotification.class),
    @JsonSubTypes.Type(UnclassifiedError.class),
    @JsonSubTypes.Type(FactPushNotification.class),
    @JsonSubTypes.Type(NetworkLatencyMetric.class),
    @JsonSubTypes.Type(RichPushNotificationMetric.class),
    @JsonSubTypes.Type(StateMetric.class)
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class Metric {

  // Each @JsonProperty string is the exact text written to and read from "type".
  public enum MetricType {
    @JsonProperty("CAMPAIGN_ACTION_OPENED")
    CAMPAIGN_ACTION_OPENED,
    @JsonProperty("CAMPAIGN_ACTION_OPENED_FIRST_TIME")
    CAMPAIGN_ACTION_OPENED_FIRST_TIME,
    @JsonProperty("CAMPAIGN_DETAILS_OPENED")
    CAMPAIGN_DETAILS_OPENED,
    @JsonProperty("CAMPAIGN_DETAILS_OPENED_FIRST_TIME")
    CAMPAIGN_DETAILS_OPENED_FIRST_TIME,
    @JsonProperty("CAMPAIGN_OFFER_DISPLAYED")
    CAMPAIGN_OFFER_DISPLAYED,
    @JsonProperty("CAMPAIGN_OFFER_REDEEMED")
    CAMPAIGN_OFFER_REDEEMED,
    @JsonProperty("CAMPAIGN_PUSH_NOTIFICATION")
    CAMPAIGN_PUSH_NOTIFICATION,
    @JsonProperty("DATABASE_ERROR")
    DATABASE_ERROR,
    @JsonProperty("FACT_PUSH_NOTIFICATION")
    FACT_PUSH_NOTIFICATION,
    @JsonProperty("FILE_STORAGE_ERROR")
    FILE_STORAGE_ERROR,
    @JsonProperty("NETWORK_ERROR")
    NETWORK_ERROR,
    @JsonProperty("NETWORK_LATENCY")
    NETWORK_LATENCY,
    @JsonProperty("PARSING_ERROR")
    PARSING_ERROR,
    @JsonProperty("RICH_PUSH_NOTIFICATION")
    RICH_PUSH_NOTIFICATION,
    @JsonProperty("STATE")
    STATE,
    @JsonProperty("UNCLASSIFIED_ERROR")
    UNCLASSIFIED_ERROR,
    /**
     * An unrecognised string becomes UNKNOWN only when the ObjectMapper enables
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE.
     */
    @JsonEnumDefaultValue
    @JsonProperty("UNKNOWN")
    UNKNOWN,
  }

  // The plain @JsonInclude overrides the class-level NON_DEFAULT so "type" is always written;
  // EXISTING_PROPERTY type handling needs it on read to choose the subclass.
  @JsonInclude
  @JsonProperty("type")
  private final MetricType type;

  @JsonProperty("comment")
  private final String comment;

  // Jackson's fallback instance: type UNKNOWN and no comment.
  private Metric() {
    this(MetricType.UNKNOWN, null);
  }

  public Metric(MetricType type, String comment) {
    this.type = type;
    this.comment = comment;
  }

  public final MetricType getType() {
    return type;
  }

  // T is the concrete builder type. comment is shared by all builders, is set only by subclass
  // setters and is null otherwise.
  public static abstract class BaseBuilder<T extends BaseBuilder<T>> {

    protected String comment;

    protected BaseBuilder() {}
  }
}

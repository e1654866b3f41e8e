/*
 * Base for campaign metrics: it keeps campaign id, nudge id, community id and nudge type next to
 * the type and comment held by Metric, and routes JSON reading to a subclass by the "type"
 * property. Subclass builders extend CampaignBuilder, which takes the three fixed values in its
 * constructor and leaves communityId to a later setter. Each subclass's build() passes these
 * builder fields to the protected constructor together with the subclass's own MetricType.
 */
package com.cyletec.data.api.model.metrics;

import com.cyletec.internal.ActionType;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import net.jcip.annotations.Immutable;

/**
 * On read, the "type" string picks a class from the names below, and an unlisted name falls back
 * to CampaignMetric itself. EXISTING_PROPERTY writes no extra id, because Metric's "type" field
 * already carries it.
 */
@Immutable
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = CampaignMetric.class, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(name = "CAMPAIGN_ACTION_OPENED",             value = CampaignActionOpened.class),
    @JsonSubTypes.Type(name = "CAMPAIGN_ACTION_OPENED_FIRST_TIME",  value = CampaignActionOpenedFirstTime.class),
    @JsonSubTypes.Type(name = "CAMPAIGN_DETAILS_OPENED",            value = CampaignDetailsOpened.class),
    @JsonSubTypes.Type(name = "CAMPAIGN_DETAILS_OPENED_FIRST_TIME", value = CampaignDetailsOpenedFirstTime.class),
    @JsonSubTypes.Type(name = "CAMPAIGN_OFFER_DISPLAYED",           value = CampaignOfferDisplayed.class),
    @JsonSubTypes.Type(name = "CAMPAIGN_OFFER_REDEEMED",           value = CampaignOfferRedeemed.class),
})
public class CampaignMetric extends Metric {

  @JsonProperty("campaignId")
  private final String campaignId;

  @JsonProperty("nudgeId")
  private final String nudgeId;

  @JsonProperty("communityId")
  private final String communityId;

  @JsonProperty("nudgeType")
  private final ActionType nudgeType;

  // Stores the values as given with no null checks; the type argument decides how the JSON reads
  // back, so it must match one of the names above.
  protected CampaignMetric(MetricType type,
                           String comment,
                           String campaignId,
                           String nudgeId,
                           String communityId,
                           ActionType nudgeType) {
    super(type, comment);
    this.campaignId = campaignId;
    this.nudgeId = nudgeId;
    this.communityId = communityId;
    this.nudgeType = nudgeType;
  }

  // Self-typed builder: T is the concrete builder so chained calls keep its type. Only communityId
  // can change after construction.
  public static abstract class CampaignBuilder<T extends CampaignBuilder<T>> extends BaseBuilder<T> {

    /**
     * Null until a subclass's setCommunityId() runs, and passed to the metric as null if that
     * never happens.
     */
    protected       String communityId;
    protected final String campaignId;
    protected final String nudgeId;
    protected final ActionType nudgeType;

    protected CampaignBuilder(String campaignId, String nudgeId, ActionType nudgeType) {
      this.campaignId = campaignId;
      this.nudgeId = nudgeId;
      this.nudgeType = nudgeType;
    }
  }
}

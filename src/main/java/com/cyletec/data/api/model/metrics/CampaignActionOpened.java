/*
 * Models the opening of a campaign's call-to-action as an immutable JSON metric that adds a
 * LinkType to the campaign fields of CampaignMetric. Callers go through the nested Builder. Its
 * constructor fixes the campaign id, nudge id, nudge type and link type, setters add the community
 * id and the first-time flag, and build() picks the metric type from that flag. A first-time build
 * is still a CampaignActionOpened object, but its "type" value maps to
 * CampaignActionOpenedFirstTime when the JSON is read back.
 */
package com.cyletec.data.api.model.metrics;

import com.cyletec.internal.LinkType;
import com.cyletec.internal.ActionType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Record of user opening the CTA of the campaign.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class CampaignActionOpened extends CampaignMetric {

  /**
   * Written under "actionType"; LinkType.UNKNOWN is the value the no-arg constructor gives when
   * the property is missing.
   */
  @JsonProperty("actionType")
  private final LinkType actionType;

  /**
   * Jackson can create the object through this private constructor; its values are what absent
   * properties keep and the baseline that class-level NON_DEFAULT compares against on write.
   */
  private CampaignActionOpened() {
    this(Metric.MetricType.CAMPAIGN_ACTION_OPENED, (String) null, "", "", (String) null, ActionType.UNKNOWN, LinkType.UNKNOWN);
  }

  CampaignActionOpened(MetricType metricType, String comment, String campaignId, String nudgeId,
                       String communityId, ActionType nudgeType, LinkType actionType) {
    super(metricType, comment, campaignId, nudgeId, communityId, nudgeType);
    this.actionType = actionType;
  }

  public static final class Builder extends CampaignBuilder<Builder> {

    private boolean   firstTime;
    private final LinkType actionType;

    public Builder(String campaignId, String nudgeId, ActionType nudgeType, LinkType actionType) {
      super(campaignId, nudgeId, nudgeType);
      this.actionType = actionType;
    }

    public final Builder setCommunityId(String communityId) {
      this.communityId = communityId;
      return this;
    }

    /**
     * Marks the metric as "first time".
     */
    public final Builder markFirstTime() {
      firstTime = true;
      return this;
    }

    public final CampaignActionOpened build() {
      // markFirstTime() before build() gives CAMPAIGN_ACTION_OPENED_FIRST_TIME, otherwise
      // CAMPAIGN_ACTION_OPENED; nothing resets the flag, so later builds from the same builder
      // stay first-time.
      return new CampaignActionOpened(firstTime
                                      ? MetricType.CAMPAIGN_ACTION_OPENED_FIRST_TIME
                                      : MetricType.CAMPAIGN_ACTION_OPENED, comment, campaignId, nudgeId, communityId, nudgeType, actionType);
    }

    /**
     * Returns this builder typed as its Metric.BaseBuilder base.
     */
    protected final Metric.BaseBuilder<Builder> self() {
      return this;
    }
  }
}

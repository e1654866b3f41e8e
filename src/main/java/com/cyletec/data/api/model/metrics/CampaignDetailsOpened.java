/*
 * Models the opening of a campaign's details as an immutable JSON metric with only the shared
 * campaign fields. The nested Builder takes campaign id, nudge id and nudge type up front, then
 * accepts a community id and a first-time flag, and build() turns that flag into the metric type.
 * As with action-opened metrics, a first-time build is this class, while its "type" value reads
 * back as CampaignDetailsOpenedFirstTime.
 */
package com.cyletec.data.api.model.metrics;

import com.cyletec.internal.ActionType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import net.jcip.annotations.Immutable;

/**
 * Record of user opening the details of the campaign  currently shown in the nudge.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class CampaignDetailsOpened extends CampaignMetric {

  /**
   * Defaults used by Jackson: no comment, empty campaign and nudge ids, no community id and
   * ActionType.UNKNOWN.
   */
  private CampaignDetailsOpened() {
    this(Metric.MetricType.CAMPAIGN_DETAILS_OPENED, null, "", "", null, ActionType.UNKNOWN);
  }

  CampaignDetailsOpened(MetricType metricType, String comment, String campaignId, String nudgeId,
                        String communityId, ActionType nudgeType) {
    super(metricType, comment, campaignId, nudgeId, communityId, nudgeType);
  }

  public static final class Builder extends CampaignBuilder<Builder> {

    private boolean firstTime;

    public Builder(String campaignId, String nudgeId, ActionType nudgeType) {
      super(campaignId, nudgeId, nudgeType);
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

    /**
     * The flag selects CAMPAIGN_DETAILS_OPENED_FIRST_TIME or CAMPAIGN_DETAILS_OPENED; once
     * markFirstTime() is called, every later build from this builder is first-time.
     */
    public final CampaignDetailsOpened build() {
      return new CampaignDetailsOpened(firstTime
                                       ? MetricType.CAMPAIGN_DETAILS_OPENED_FIRST_TIME
                                       : MetricType.CAMPAIGN_DETAILS_OPENED, comment, campaignId, nudgeId, communityId, nudgeType);
    }

    /**
     * Returns this builder typed as its Metric.BaseBuilder base.
     */
    protected final Metric.BaseBuilder<Builder> self() {
      return this;
    }
  }
}

package com.cyletec.data.api.model.metrics;

import com.cyletec.internal.NudgeType;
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
   * Gives Jackson an instance to populate; JSON values replace these placeholders.
   */
  private CampaignDetailsOpened() {
    this(Metric.MetricType.CAMPAIGN_DETAILS_OPENED, null, "", "", null, NudgeType.UNKNOWN);
  }

  /**
   * Package-private so the first-time subclass can reuse it with its own metric type.
   */
  CampaignDetailsOpened(MetricType metricType, String comment, String campaignId, String nudgeId,
                        String communityId, NudgeType nudgeType) {
    super(metricType, comment, campaignId, nudgeId, communityId, nudgeType);
  }

  public static final class Builder extends CampaignBuilder<Builder> {

    /**
     * False unless markFirstTime() is called, which selects the first-time metric type in build().
     */
    private boolean firstTime;

    public Builder(String campaignId, String communityId, NudgeType nudgeType) {
      super(campaignId, communityId, nudgeType);
    }

    public final CampaignBuilder<Builder> setNudgeId(String nudgeId) {
      this.nudgeId = nudgeId;
      // The cast holds because self() returns this; callers cast back to Builder to call build().
      return (CampaignBuilder<Builder>) self();
    }

    /**
     * Marks the metric as "first time".
     */
    public final Builder markFirstTime() {
      firstTime = true;
      return this;
    }

    /**
     * Always creates a CampaignDetailsOpened; first-time is carried only by the metric type.
     */
    public final CampaignDetailsOpened build() {
      return new CampaignDetailsOpened(firstTime
                                       ? MetricType.CAMPAIGN_DETAILS_OPENED_FIRST_TIME
                                       : MetricType.CAMPAIGN_DETAILS_OPENED, comment, campaignId, communityId, nudgeId, nudgeType);
    }

    protected final Metric.BaseBuilder<Builder> self() {
      return this;
    }
  }
}

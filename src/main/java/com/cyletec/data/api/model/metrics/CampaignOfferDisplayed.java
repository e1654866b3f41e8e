/*
 * Models an offer being shown to the user as an immutable JSON metric made only of the shared
 * campaign fields. Its Builder takes campaign id, nudge id and nudge type, optionally a community
 * id, and build() copies them into a metric whose type is always CAMPAIGN_OFFER_DISPLAYED.
 */
package com.cyletec.data.api.model.metrics;

import com.cyletec.internal.ActionType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import net.jcip.annotations.Immutable;

/**
 * Record of showing the campaign's offer to the user.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public final class CampaignOfferDisplayed extends CampaignMetric {

  /**
   * Jackson defaults: no comment, empty ids, no community id and ActionType.UNKNOWN.
   */
  private CampaignOfferDisplayed() {
    this(null, "", "", null, ActionType.UNKNOWN);
  }

  /**
   * The type is fixed here rather than passed in, so this class has no first-time variant.
   */
  private CampaignOfferDisplayed(String comment, String campaignId, String nudgeId,
                                 String communityId, ActionType nudgeType) {
    super(Metric.MetricType.CAMPAIGN_OFFER_DISPLAYED, comment, campaignId, nudgeId, communityId, nudgeType);
  }

  public static final class Builder extends CampaignBuilder<Builder> {

    public Builder(String campaignId, String nudgeId, ActionType nudgeType) {
      super(campaignId, nudgeId, nudgeType);
    }

    public final Builder setCommunityId(String communityId) {
      this.communityId = communityId;
      return this;
    }

    /**
     * Copies the builder's current values; the builder can be changed and built again for another
     * metric.
     */
    public final CampaignOfferDisplayed build() {
      return new CampaignOfferDisplayed(comment, campaignId, nudgeId, communityId, nudgeType);
    }

    protected final Metric.BaseBuilder<Builder> self() {
      return this;
    }
  }
}

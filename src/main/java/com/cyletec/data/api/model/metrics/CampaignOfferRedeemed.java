/*
 * Models the user redeeming a campaign offer as an immutable JSON metric that adds the user's
 * location to the shared campaign fields. The nested Builder fixes campaign id, nudge id and nudge
 * type, and optionally takes a community id, a fixed comment and a location. build() copies all of
 * them into the metric with type CAMPAIGN_OFFER_REDEEMED.
 */
package com.cyletec.data.api.model.metrics;

import com.cyletec.internal.ActionType;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Record of the user using the campaign offer, e.g. claiming a voucher
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public final class CampaignOfferRedeemed extends CampaignMetric {

  /**
   * Holds GeoCoordinates.MISSING rather than null when no location was known.
   */
  @JsonProperty("userLocation")
  private final GeoCoordinates userLocation;

  private CampaignOfferRedeemed() {
    this(null, "", "", null, ActionType.UNKNOWN, GeoCoordinates.MISSING);
  }

  private CampaignOfferRedeemed(String comment, String campaignId, String nudgeId, String communityId,
                                ActionType nudgeType, GeoCoordinates location) {
    // The type is fixed, so every redeemed metric reads back through the CAMPAIGN_OFFER_REDEEMED
    // name.
    super(Metric.MetricType.CAMPAIGN_OFFER_REDEEMED, comment, campaignId, nudgeId, communityId, nudgeType);
    userLocation = location;
  }

  public static final class Builder extends CampaignBuilder<Builder> {

    /**
     * Starts at GeoCoordinates.MISSING, so build() passes null only if setLocation(null) was
     * called.
     */
    private GeoCoordinates location = GeoCoordinates.MISSING;

    public Builder(String campaignId, String nudgeId, ActionType nudgeType) {
      super(campaignId, nudgeId, nudgeType);
    }

    /**
     * Sets a fixed comment for the voucher redemption.
     *
     * @param voucherComment unused
     */
    public final Builder useVoucherComment(String voucherComment) {
      // Replaces any comment set earlier on this builder.
      comment = "Voucher redeemed";
      return this;
    }

    public final Builder setCommunityId(String communityId) {
      this.communityId = communityId;
      return this;
    }

    public final CampaignOfferRedeemed build() {
      return new CampaignOfferRedeemed(comment, campaignId, nudgeId, communityId, nudgeType, location);
    }

    /**
     * Returns void, so it cannot sit in a call chain; call it on the builder variable before
     * build().
     */
    public final void setLocation(GeoCoordinates location) {
      this.location = location;
    }

    protected final Metric.BaseBuilder<Builder> self() {
      return this;
    }
  }
}

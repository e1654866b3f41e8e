/*
 * Records receipt of a campaign push notification as an immutable JSON metric with type
 * CAMPAIGN_PUSH_NOTIFICATION and a campaign id. Its Builder starts with an empty campaign id,
 * takes one from setCampaignId(), and build() pairs it with the builder's comment.
 */
package com.cyletec.data.api.model.metrics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import net.jcip.annotations.Immutable;

/**
 * Record of receiving a campaign push notification.
 */
@Immutable
@JsonTypeName(value = "CAMPAIGN_PUSH_NOTIFICATION")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class CampaignPushNotification extends Metric {

  /**
   * The no-arg constructor sets "" here, so a metric built without setCampaignId() equals that
   * default and NON_DEFAULT leaves the key out on write.
   */
  @JsonProperty("campaignId")
  private final String campaignId;

  private CampaignPushNotification() {
    this(null, "");
  }

  CampaignPushNotification(String comment, String campaignId) {
    super(MetricType.CAMPAIGN_PUSH_NOTIFICATION, comment);
    this.campaignId = campaignId;
  }

  public static final class Builder extends BaseBuilder<Builder> {

    /**
     * Matches the no-arg default, so build() never passes null unless setCampaignId(null) is
     * called.
     */
    private String campaignId = "";

    public final Builder setCampaignId(String campaignId) {
      this.campaignId = campaignId;
      return this;
    }

    /**
     * The comment is null unless a subclass setter filled it.
     */
    public final CampaignPushNotification build() {
      return new CampaignPushNotification(comment, campaignId);
    }
  }
}

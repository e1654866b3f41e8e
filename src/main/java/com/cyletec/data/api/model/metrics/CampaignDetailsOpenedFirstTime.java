package com.cyletec.data.api.model.metrics;

import com.cyletec.internal.ActionType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import net.jcip.annotations.Immutable;

/**
 * Record of user opening the details of the campaign  currently shown in the nudge for the first time.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
final class CampaignDetailsOpenedFirstTime extends CampaignDetailsOpened {

  /**
   * Gives Jackson an instance to fill, with the type fixed to the first-time value mapped to this
   * subclass.
   */
  private CampaignDetailsOpenedFirstTime() {
    super(Metric.MetricType.CAMPAIGN_DETAILS_OPENED_FIRST_TIME, (String) null, "", "", null, ActionType.UNKNOWN);
  }
}

package com.cyletec.data.api.model.metrics;

import com.cyletec.internal.LinkType;
import com.cyletec.internal.ActionType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import net.jcip.annotations.Immutable;

/**
 * Record of user opening the CTA of the campaign for the first time.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
final class CampaignActionOpenedFirstTime extends CampaignActionOpened {

  private CampaignActionOpenedFirstTime() {
    // Gives Jackson an instance to fill from JSON, with the type fixed to the first-time value
    // that routes "CAMPAIGN_ACTION_OPENED_FIRST_TIME" to this subclass.
    super(Metric.MetricType.CAMPAIGN_ACTION_OPENED_FIRST_TIME, (String) null, "", "", (String) null, ActionType.UNKNOWN, LinkType.UNKNOWN);
  }
}

package com.cyletec.model.domain.feed.content;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * The kind of the nudge a feed item shows.
 */
public enum NudgeType {
    @JsonEnumDefaultValue
    UNKNOWN,
    JOURNEY_LEG_DISRUPTION,
    JOURNEY_LEG_CANCELLATION,
    JOURNEY_LEG_INFORMATION,
    JOURNEY_LEG_PLANNED_WORK,
    CAMPAIGN,
    JOURNEY_LEG_DELAY
}

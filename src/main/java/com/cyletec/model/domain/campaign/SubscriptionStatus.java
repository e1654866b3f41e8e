package com.cyletec.model.domain.campaign;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Whether the user is subscribed to a community.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum SubscriptionStatus {
    @JsonEnumDefaultValue
    UNKNOWN,
    SUBSCRIBED,
    NOT_SUBSCRIBED
}

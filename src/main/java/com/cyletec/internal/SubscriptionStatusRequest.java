/*
 * Request body holding a single subscription status, which Jackson writes under the key
 * "subscriptionStatus"; it has no getters.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.campaign.SubscriptionStatus;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionStatusRequest {
    @JsonProperty("subscriptionStatus")
    private final SubscriptionStatus subscriptionStatus;

    public SubscriptionStatusRequest(final SubscriptionStatus subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }
}

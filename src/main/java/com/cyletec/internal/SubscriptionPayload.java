/*
 * Request body holding a single subscription status. It has no getter, so the annotated field is
 * what Jackson writes, under the subscriptionStatus key.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.campaign.SubscriptionStatus;
import com.fasterxml.jackson.annotation.JsonProperty;

@Deprecated(forRemoval = true)
public class SubscriptionPayload {

    @JsonProperty("subscriptionStatus")
    private final SubscriptionStatus subscriptionStatus;

    public SubscriptionPayload(final SubscriptionStatus subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }
}

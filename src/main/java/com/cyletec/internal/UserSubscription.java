/*
 * Jackson-mapped subscription record, marked deprecated for removal, carrying an id, a status, a
 * voucher list and an active-card flag. Unknown JSON properties are ignored, while the id property
 * is declared required. getVouchers hands out a read-only view of the list.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.campaign.SubscriptionStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated(forRemoval = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSubscription implements Identified {

    @JsonProperty(required = true, value = "id")
    private final String subscriptionId;

    @JsonProperty("subscriptionStatus")
    private final SubscriptionStatus subscriptionStatus;

    @JsonProperty("vouchers")
    private final List<Ticket> vouchers = new ArrayList<>();

    @JsonProperty("activeCard")
    private final boolean activeCard;

    /**
     * No-argument constructor for Jackson, defaulting the status to SubscriptionStatus.UNKNOWN.
     */
    private UserSubscription() {
        this(SubscriptionStatus.UNKNOWN);
    }

    public UserSubscription(final SubscriptionStatus subscriptionStatus) {
        this.subscriptionId = "";
        this.activeCard = false;
        this.subscriptionStatus = subscriptionStatus;
    }

    public final SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public final List<Ticket> getVouchers() {
        // Callers get an unmodifiable view, so the voucher list can only change inside this
        // object.
        return Collections.unmodifiableList(vouchers);
    }

    public final boolean isActiveCard() {
        return activeCard;
    }

    @Override
    public final String getId() {
        return subscriptionId;
    }
}

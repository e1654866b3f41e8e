/*
 * Immutable value for one campaign card, holding its text, time window, two ordering numbers,
 * subscription status and several URIs, all set once in the constructor and read through getters.
 * The logo, background and icon URIs are normalised to Uri.EMPTY when null, so their getters never
 * return null. The image and link URIs are kept exactly as given and may be null.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.model.domain.campaign.SubscriptionStatus;

import java.time.Instant;

public class CampaignCard {
    private final String title;
    private final int sortOrder;
    private final Instant startTime;
    private final Instant endTime;
    private final String subtitle;
    private final String description;
    private final Uri logoUrl;
    private final SubscriptionStatus subscriptionStatus;
    private final String ctaText;
    private final Uri linkUrl;
    private final Uri backgroundUrl;
    private final Uri imageUrl;
    private final Uri iconUrl;
    private final int priority;

    /**
     * Parameter order differs from field order: ctaText and subscriptionStatus come before
     * logoUrl, so positional callers must follow this list, not the fields.
     */
    public CampaignCard(String title, int sortOrder, Instant startTime, Instant endTime, String subtitle, String description, String ctaText, SubscriptionStatus subscriptionStatus, Uri logoUrl, Uri linkUrl, Uri backgroundUrl, Uri imageUrl, Uri iconUrl, int priority) {
        this.title = title;
        this.sortOrder = sortOrder;
        this.startTime = startTime;
        this.endTime = endTime;
        this.subtitle = subtitle;
        this.description = description;
        // Null becomes Uri.EMPTY so readers can test for emptiness instead of null. The background
        // and icon get the same treatment below, while imageUrl and linkUrl do not.
        this.logoUrl = logoUrl == null ? Uri.EMPTY : logoUrl;
        this.subscriptionStatus = subscriptionStatus;
        this.ctaText = ctaText;
        this.linkUrl = linkUrl;
        this.backgroundUrl = backgroundUrl == null ? Uri.EMPTY : backgroundUrl;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl == null ? Uri.EMPTY : iconUrl;
        this.priority = priority;
    }

    public final Instant getStartTime() {
        return this.startTime;
    }

    public final Instant getEndTime() {
        return this.endTime;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final Uri getImageUrl() {
        return this.imageUrl;
    }

    public final Uri getIconUrl() {
        return this.iconUrl;
    }

    public final String getCtaText() {
        return this.ctaText;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Uri getLinkUrl() {
        return this.linkUrl;
    }

    public final Uri getBackgroundUrl() {
        return this.backgroundUrl;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final SubscriptionStatus getSubscriptionStatus() {
        return this.subscriptionStatus;
    }

    public final Uri getLogoUrl() {
        return this.logoUrl;
    }
}

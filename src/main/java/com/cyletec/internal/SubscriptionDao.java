/*
 * Reactive storage contract for CampaignCard subscriptions. It covers bulk insert, full read and
 * clear, pruning by an Instant, status updates, and lookups typed as Maybe, which can complete
 * without a value.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.campaign.SubscriptionStatus;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.List;

public interface SubscriptionDao {

    Completable insertAll(List<CampaignCard> subscription);

    Single<List<CampaignCard>> getAll();

    Completable clear();

    Completable deleteBefore(Instant timestamp);

    Maybe<Instant> getLatestTimestamp();

    Maybe<CampaignCard> findById(String id);

    Completable updateStatus(String subscriptionId, SubscriptionStatus status);
}

package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.List;

/**
 * Campaign feed kept locally and refreshed from the remote feed: feed entries, nudges and their
 * vouchers.
 */
public interface JourneyStore2 {

    /**
     * Forgets when the feed was last synced and syncs it again.
     */
    Completable deleteByKey(String key);

    Completable save(String totpId, LinkType noteType);

    Flowable<Long> observeTimestamps();

    /**
     * The stored voucher entry for the offer, created from the remote voucher image if missing.
     */
    Single<TimestampedBytes> createEntry(String totpId, Instant epoch, long ttlMillis);

    /**
     * The feed entries, after a sync if the stored feed expired before the given instant.
     */
    Single<List<JourneyInfo>> findSince(Instant instant);

    Single<List<ComponentHolder>> findAllByIds(List<String> totpIds);

    Completable deleteAllFor(String campaignId);

    Maybe<Instant> findLatestBefore(Instant time);

    Completable deleteBefore(Instant time);
}
